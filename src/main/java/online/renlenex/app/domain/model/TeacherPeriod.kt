/*
 * Holds one timetable period of a teacher, with its slot, times, class and optional subject and
 * note, and derives a display name for the class.
 */
package online.renlenex.app.domain.model

/** A timetable entry for one period. */
data class TeacherPeriod(
    val entryId: Long,
    val periodSlotId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val classId: Long,
    val className: String,
    val section: String?,
    val subjectId: Long?,
    val subjectName: String?,
    val note: String?,
) {
    /**
     * A null section is dropped, so "7" with section "B" gives "7 — B", and "7" with no section
     * gives just "7".
     */
    val classDisplayName: String get() = listOfNotNull(className, section).joinToString(" — ")
}
