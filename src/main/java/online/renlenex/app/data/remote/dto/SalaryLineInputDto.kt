/*
 * Serializable line pairing a component id with an amount held as text.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SalaryLineInputDto(
    val componentId: Long,
    val amount: String,
)
