package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CertificateFieldDto(val label: String, val value: String)
