/*
 * Serializable request body that pairs a device's push token with its platform string for
 * registration.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequestDto(
    val pushToken: String,
    val platform: String,
)
