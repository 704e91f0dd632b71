/*
 * Serializable request body whose four optional fields each default to null when not given.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateSmsDeviceRequestDto(
    val label: String? = null,
    val devicePhone: String? = null,
    val dailyCap: Int? = null,
    val enabled: Boolean? = null,
)
