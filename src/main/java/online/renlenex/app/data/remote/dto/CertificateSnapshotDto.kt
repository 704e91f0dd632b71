package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the decoded input and then take those values, such
 * as an empty fields list or false for duplicate; all other properties must be present.
 */
@Serializable
data class CertificateSnapshotDto(
    val certificateNo: String,
    val certificateType: String,
    val typeLabel: String,
    val issuedOn: String,
    val academicYear: String,
    val purpose: String? = null,
    val org: CertificateOrgSnapshotDto,
    val subjectName: String,
    val subjectPhotoUrl: String? = null,
    val body: String,
    val fields: List<CertificateFieldDto> = emptyList(),
    val conductRemarks: String? = null,
    val signatory: String = "",
    val duplicate: Boolean = false,
)
