package online.renlenex.app.domain.model

/**
 * The attendance status recorded for one date, with an optional remark.
 */
data class AttendanceMark(val date: String, val status: String, val remark: String?)
