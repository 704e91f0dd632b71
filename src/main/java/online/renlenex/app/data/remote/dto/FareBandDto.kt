/*
 * Serializable fare band; a missing billingFrequency becomes MONTHLY, and missing stops or
 * students become zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FareBandDto(
    val id: Long,
    val label: String,
    val amount: String,
    val billingFrequency: String = "MONTHLY",
    val stops: Int = 0,
    val students: Int = 0,
)
