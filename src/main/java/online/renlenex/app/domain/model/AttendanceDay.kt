package online.renlenex.app.domain.model

/**
 * One day's attendance: the [date] and its attendance [status] code.
 */
data class AttendanceDay(val date: String, val status: String)
