/*
 * Serializable request body carrying a list of charge line inputs to add.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddChargeRequestDto(
    val items: List<ChargeLineInputDto>,
)
