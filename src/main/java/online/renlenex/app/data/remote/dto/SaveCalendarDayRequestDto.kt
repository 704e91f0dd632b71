/*
 * Serializable request body with a name, a start date and an optional end date; when omitted, kind
 * is CLOSED and the other optional fields are null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveCalendarDayRequestDto(
    val id: Long? = null,
    val campusId: Long? = null,
    val name: String,
    val startDate: String,
    val endDate: String? = null,
    val kind: String = "CLOSED",
    val note: String? = null,
)
