package online.renlenex.app.feature.classes

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass

data class ClassListState(
    val isLoading: Boolean = true,
    val classes: List<SchoolClass> = emptyList(),
    /** Free-text search; empty when nothing is typed. */
    val search: String = "",
    val errorMessage: String? = null,
    /** The full class roster — drives the stats. */
    val allClasses: List<SchoolClass>? = null,
    /** Filter — only classes with no class teacher assigned. */
    val noTeacherOnly: Boolean = false,
) : UiState {
    /**
     * Stats read allClasses, so search and the filter never change them; a null roster gives
     * zeros.
     */
    val totalStudents: Long get() = allClasses.orEmpty().sumOf { it.studentCount }
    val averageClassSize: Long
        get() {
            val list = allClasses.orEmpty()
            // Integer division truncates, so 100 students in 3 classes gives 33; an empty roster
            // returns 0 instead of dividing by zero.
            return if (list.isEmpty()) 0 else totalStudents / list.size
        }
    val withoutTeacher: Int get() = allClasses.orEmpty().count { it.classTeacherName.isNullOrBlank() }

    /** Classes filtered by the no-teacher filter — what the list renders. */
    val shown: List<SchoolClass>
        get() = if (noTeacherOnly) classes.filter { it.classTeacherName.isNullOrBlank() } else classes
}
