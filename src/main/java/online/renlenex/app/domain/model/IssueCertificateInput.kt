package online.renlenex.app.domain.model

/** Input to issue a certificate. */
data class IssueCertificateInput(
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
