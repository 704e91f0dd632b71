package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StaffAttendanceRosterEntryDto(
    val employeeId: Long,
    val employeeNo: String,
    val designation: String,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val status: String? = null,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val remark: String? = null,
)
