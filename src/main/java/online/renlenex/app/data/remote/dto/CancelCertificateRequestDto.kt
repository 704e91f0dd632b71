/*
 * Serializable payload holding a single reason string for a certificate cancellation.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelCertificateRequestDto(
    val reason: String
)
