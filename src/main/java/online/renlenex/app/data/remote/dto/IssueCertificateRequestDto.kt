/*
 * Holds the body of a certificate-issuing request: only type is required, and every other field
 * stays null unless the caller sets it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The annotation makes kotlinx.serialization generate this class's serializer.
 */
@Serializable
data class IssueCertificateRequestDto(
    val type: String,
    val studentId: Long? = null,
    val employeeId: Long? = null,
    val campusId: Long? = null,
    val purpose: String? = null,
    val conductRemarks: String? = null,
    val reasonForLeaving: String? = null,
    val qualifiedForPromotion: Boolean? = null,
    val duesOverrideReason: String? = null,
    val lastWorkingDay: String? = null,
)
