/*
 * Serializable service tier record; amount and billing frequency stay as raw strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTierResponseDto(
    val id: Long,
    val label: String,
    val amount: String,
    val billingFrequency: String,
)
