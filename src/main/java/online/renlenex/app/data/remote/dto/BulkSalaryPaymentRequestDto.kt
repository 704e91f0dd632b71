/*
 * Bulk salary payment request body; paidOn and mode must be given, while lineIds and reference
 * default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkSalaryPaymentRequestDto(
    val lineIds: List<Long>? = null,
    val paidOn: String,
    val mode: String,
    val reference: String? = null,
)
