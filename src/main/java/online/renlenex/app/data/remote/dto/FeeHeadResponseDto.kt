/*
 * Serializable fee head response, adding an id, a one-time flag and a billing rule.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeeHeadResponseDto(
    val id: Long,
    val name: String,
    val amount: String,
    val billingFrequency: String,
    val isOneTime: Boolean,
    val billingRule: String = "EVERY_CYCLE",
)
