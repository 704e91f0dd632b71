package online.renlenex.app.feature.classes.assign

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary

/**
 * One state for the Assign Student screen.
 *
 * [isLoading]/[loadError] cover the initial load, and the selection and
 * assigning flags with [errorMessage] cover interactions.
 *
 * A student's current class is carried on [StudentSummary.classLabel]
 * (`null` = unassigned); [isInThisClass] compares it against the label of [klass].
 */
data class AssignStudentState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val klass: SchoolClass? = null,
    val search: String = "",
    val isSearching: Boolean = false,
    /** Shortlist for the current query — students from any class (or none). */
    val students: List<StudentSummary> = emptyList(),
    /** Targeted selection, keyed by student id. */
    val selected: Map<Long, StudentSummary> = emptyMap(),
    val isAssigning: Boolean = false,
    val doneMessage: String? = null,
    val errorMessage: String? = null,
) : UiState {
    /** True when the student already belongs to [klass]. */
    fun isInThisClass(student: StudentSummary): Boolean =
        klass != null && student.classLabel == klass.label

    /** True when the student sits in another class. */
    fun moves(student: StudentSummary): Boolean =
        student.classLabel != null && !isInThisClass(student)
}
