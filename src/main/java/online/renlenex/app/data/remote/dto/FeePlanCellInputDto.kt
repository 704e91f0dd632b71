/*
 * Serializable fee cell input for one class; amount and billing rule may be omitted and then
 * default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeePlanCellInputDto(
    val classId: Long,
    val name: String,
    val billingFrequency: String,
    val amount: String? = null,
    val billingRule: String? = null,
)
