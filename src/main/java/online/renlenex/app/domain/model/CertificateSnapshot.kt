package online.renlenex.app.domain.model

/**
 * An issued certificate as captured at issuance time.
 */
data class CertificateSnapshot(
    val certificateNo: String,
    val typeLabel: String,
    val issuedOn: String,
    val academicYear: String,
    val purpose: String?,
    val organizationName: String,
    val affiliationNo: String? = null,
    val subjectName: String,
    val subjectPhotoUrl: String?,
    val body: String,
    val fields: List<CertificateField>,
    val conductRemarks: String?,
    val isDuplicate: Boolean,
)
