/*
 * Holds the screen state for choosing which subjects each student of a class sits, and derives
 * display lists and save overrides from the loaded class data and a draft set of ticked subject
 * ids. The draft is compared against the class's own subjects, so the class data must be loaded
 * before entriesFor gives meaningful overrides.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ClassStudentSubjects
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSubjectEntry
import online.renlenex.app.domain.model.StudentSubjects
import online.renlenex.app.domain.model.SubjectRef

data class StudentSubjectsState(
    val isLoading: Boolean = true,
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val data: ClassStudentSubjects? = null,
    val editing: StudentSubjects? = null,
    val draft: Set<Long> = emptySet(),
    val saving: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /**
     * Empty until data loads, so every list derived from it is empty too.
     */
    val classSubjects: List<SubjectRef> get() = data?.classSubjects.orEmpty()

    /** Catalog subjects the class doesn't itself take. */
    val extraSubjects: List<SubjectRef>
        get() = data?.catalog.orEmpty().filterNot { s -> classSubjects.any { it.id == s.id } }

    val students: List<StudentSubjects> get() = data?.students.orEmpty()

    /**
     * A null section is skipped: "7" with "B" gives "7-B", while "7" with null gives "7".
     */
    val className: String
        get() = data?.let { listOfNotNull(it.className, it.section).joinToString("-") }.orEmpty()

    /**
     * Names follow catalog order, not draft order, and draft ids absent from the catalog add no
     * name.
     */
    val draftSummary: String
        get() = data?.catalog.orEmpty()
            .filter { it.id in draft }
            .map { it.name }
            .let { names -> if (names.isEmpty()) "Sits nothing — check at least one subject" else names.joinToString(", ") }

    /**
     * An empty draft blocks saving, matching the summary's warning.
     */
    val canSave: Boolean get() = editing != null && draft.isNotEmpty() && !saving

    /**
     * Converts the draft back to overrides:
     *  · a class subject left UNTICKED → an EXEMPTED override
     *  · a ticked subject the class doesn't take → an ELECTIVE override
     *  · a class subject still TICKED → no override
     */
    fun entriesFor(): List<StudentSubjectEntry> {
        // Example: the class takes {1,2} and the draft is {2,5}, giving EXEMPTED for 1 and
        // ELECTIVE for 5, while 2 yields no entry.
        val classIds = classSubjects.map { it.id }.toSet()
        val exempt = classIds.filterNot { it in draft }
            .map { StudentSubjectEntry(subjectId = it, kind = "EXEMPTED") }
        val elective = draft.filterNot { it in classIds }
            .map { StudentSubjectEntry(subjectId = it, kind = "ELECTIVE") }
        return exempt + elective
    }
}
