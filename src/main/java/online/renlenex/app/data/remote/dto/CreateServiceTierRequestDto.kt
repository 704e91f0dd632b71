/*
 * Serializable body with a label, an amount kept as text, and a billing frequency defaulting to
 * MONTHLY.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateServiceTierRequestDto(
    val label: String,
    val amount: String,
    val billingFrequency: String = "MONTHLY",
)
