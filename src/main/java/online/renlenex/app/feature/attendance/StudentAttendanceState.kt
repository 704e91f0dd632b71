package online.renlenex.app.feature.attendance

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ClosedDay
import online.renlenex.app.domain.model.SchoolClass

/// Student Attendance state. The mark pane is hidden on a non-working day
/// unless the teacher explicitly opts in ("Mark anyway").
data class StudentAttendanceState(
    val classesLoading: Boolean = true,
    val classes: List<SchoolClass> = emptyList(),
    val selectedClassId: Long? = null,
    val date: LocalDate = attendanceToday(),
    val rosterLoading: Boolean = false,
    val rows: List<AttendanceMarkRow> = emptyList(),
    val alreadyRecorded: Boolean = false,
    val saving: Boolean = false,
    val errorMessage: String? = null,
    /// classId → whether that class is recorded as marked.
    val classMarks: Map<Long, Boolean> = emptyMap(),
    /// Non-null when the date is a closed day; the marking pane
    /// is hidden until the teacher explicitly says "Mark anyway."
    val closed: ClosedDay? = null,
    val markAnyway: Boolean = false,
    val notifyOffer: NotifyAbsenteesOffer? = null,
    val notifyConfirming: Boolean = false,
    val notifying: Boolean = false,
    /// Result message of the "Notify N absentees" action.
    val notifyResult: String? = null,
) : UiState {
    /// The class matching selectedClassId, if any.
    val selectedClass: SchoolClass?
        get() = classes.firstOrNull { it.id == selectedClassId }

    /// Tally of marked statuses for the register header.
    val tally: Map<String, Int>
        get() = rows.groupingBy { it.status }.eachCount()

    /// The marking pane is shown unless the date is closed and the teacher
    /// hasn't opted into marking anyway.
    val showRoster: Boolean
        get() = closed == null || markAnyway

    /**
     * Saving needs all four: no save in flight, roster finished loading, at least one row, and the
     * pane visible. So a closed day blocks saving until "Mark anyway" is set.
     */
    val canSave: Boolean
        get() = !saving && !rosterLoading && rows.isNotEmpty() && showRoster

    /// How many of the teacher's classes are recorded as not marked.
    /// Null until every class has an entry in classMarks.
    val classesNotYet: Int?
        get() {
            // An empty class list yields null, not 0, so it never reads as "all marked".
            if (classes.isEmpty()) return null
            // One missing entry makes the whole count null rather than a partial number.
            if (!classes.all { classMarks.containsKey(it.id) }) return null
            // Example: three classes with marks {1: true, 2: false, 3: false} gives 2.
            return classes.count { classMarks[it.id] == false }
        }
}
