/*
 * Serializable record of one SMS device's settings and daily sending counters.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing keys take the defaults, so a payload with only an id gives dailyCap 100 and enabled
 * true.
 */
@Serializable
data class SmsDeviceDto(
    val id: Long,
    val label: String? = null,
    val devicePhone: String? = null,
    val dailyCap: Int = 100,
    val enabled: Boolean = true,
    val lastSeenAt: String? = null,
    val sentToday: Int = 0,
    val canBeWoken: Boolean = false,
)
