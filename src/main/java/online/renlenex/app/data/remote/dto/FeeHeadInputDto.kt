/*
 * Serializable fee head input; amount and billing frequency travel as plain strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeeHeadInputDto(
    val name: String,
    val amount: String,
    val billingFrequency: String,
)
