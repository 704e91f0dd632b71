package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Compact student shape. */
@Serializable
data class StudentSummaryDto(
    val id: Long,
    val campusId: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val status: String,
    val currentBalance: String,
    val firstName: String,
    val lastName: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val className: String? = null,
    val classSection: String? = null,
    val admissionDate: String? = null,
    val hasSiblings: Boolean = false,
    val familyGuardianId: Long? = null,
)
