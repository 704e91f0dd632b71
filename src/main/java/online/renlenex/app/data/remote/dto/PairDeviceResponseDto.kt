/*
 * Serializable payload pairing an SmsDeviceDto with a token string; decoding requires both fields.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PairDeviceResponseDto(
    val device: SmsDeviceDto,
    val token: String,
)
