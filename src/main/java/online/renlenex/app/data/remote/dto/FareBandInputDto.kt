/*
 * Serializable fare band input; id defaults to null and billingFrequency to MONTHLY when not
 * given.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FareBandInputDto(
    val id: Long? = null,
    val label: String,
    val amount: String,
    val billingFrequency: String = "MONTHLY",
)
