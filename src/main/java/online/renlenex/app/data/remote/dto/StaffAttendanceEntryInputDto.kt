/*
 * Holds one employee's attendance entry as a serializable payload with an optional check-in,
 * check-out and remark.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only employeeId and status must be given; the other fields default to null.
 */
@Serializable
data class StaffAttendanceEntryInputDto(
    val employeeId: Long,
    val status: String,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val remark: String? = null
)
