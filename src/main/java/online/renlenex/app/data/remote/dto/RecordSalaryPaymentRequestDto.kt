/*
 * Serializable record of a salary payment; paidOn and mode are required, while reference defaults
 * to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecordSalaryPaymentRequestDto(
    val paidOn: String,
    val mode: String,
    val reference: String? = null,
)
