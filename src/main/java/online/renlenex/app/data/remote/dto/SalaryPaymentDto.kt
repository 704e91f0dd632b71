/*
 * Serializable payment record; reference is optional and decodes to null when missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SalaryPaymentDto(
    val paidOn: String,
    val mode: String,
    val reference: String? = null,
    val recordedAt: String,
)
