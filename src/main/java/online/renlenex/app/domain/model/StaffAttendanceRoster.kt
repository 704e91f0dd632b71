package online.renlenex.app.domain.model

/**
 * The staff attendance roster of a campus for a date.
 *
 * [closed] is set when the day has been closed.
 */
data class StaffAttendanceRoster(
    val campusId: Long,
    val date: String,
    val entries: List<StaffRosterRow>,
    val closed: ClosedDay? = null,
)
