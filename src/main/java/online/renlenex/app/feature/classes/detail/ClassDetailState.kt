package online.renlenex.app.feature.classes.detail

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.ClassTransport
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.Subject

/**
 * State for the Class detail screen: roster, subjects, timetable, transport and homework
 * for one class.
 */
data class ClassDetailState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,

    // The class being viewed (null while loading or on a fatal error).
    val klass: SchoolClass? = null,

    // Overview tab.
    val roster: List<StudentSummary> = emptyList(),
    val rosterError: String? = null,       // non-fatal roster error

    // Subjects card: assigned rows plus the edit mode.
    val subjects: List<ClassSubject> = emptyList(),
    val allSubjects: List<Subject> = emptyList(),   // full catalog — the edit list
    val editingSubjects: Boolean = false,
    val savingSubjects: Boolean = false,

    // Timetable tab.
    val timetable: ClassTimetable? = null,

    // Transport tab.
    val transport: ClassTransport? = null,

    // Homework tab (null = not yet loaded).
    val homework: List<Homework>? = null,
) : UiState {
    /** Periods filled on the timetable. */
    val timetableFilled get() = timetable?.entries?.size ?: 0

    /** Total periods to fill (break slots ignored). */
    val timetablePeriods get() = timetable?.days?.sumOf { day -> day.slots.count { !it.isBreak } } ?: 0

    /** Periods with no teacher assigned. */
    val timetableUnassigned get() = timetable?.entries?.count { it.needsTeacher } ?: 0
}
