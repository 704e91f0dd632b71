/*
 * Carries an employee profile, with nested class entries, for decoding through
 * kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from the input, but a missing employeeId, employeeNo,
 * designation, campusId or firstName makes decoding fail.
 */
@Serializable
data class MeProfileDto(
    val employeeId: Long,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String? = null,
    val campusId: Long,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val subjects: List<String> = emptyList(),
    val classes: List<MeClassDto> = emptyList(),
)
