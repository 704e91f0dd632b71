/*
 * Decodable response holding a campus's SMS devices, queued count and remaining-today count.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing devices or counts decode to their defaults, but campusId is required.
 */
@Serializable
data class SmsDevicesResponseDto(
    val campusId: Long,
    val devices: List<SmsDeviceDto> = emptyList(),
    val queued: Int = 0,
    val remainingToday: Int = 0,
)
