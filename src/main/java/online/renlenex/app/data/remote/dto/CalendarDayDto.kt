package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Wire-format DTO for a calendar entry:
 * `{ id, name, startDate, endDate, kind, note?, days }`.
 * `startDate` and `endDate` are kept as strings.
 */
@Serializable
data class CalendarDayDto(
    val id: Long,
    val name: String,
    val startDate: String,
    val endDate: String,
    val kind: String = "CLOSED",
    val note: String? = null,
    val days: Int = 1,
)
