package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** The school as printed on a certificate when it was issued. */
@Serializable
data class CertificateOrgSnapshotDto(
    val name: String,
    val affiliationNo: String? = null,
)
