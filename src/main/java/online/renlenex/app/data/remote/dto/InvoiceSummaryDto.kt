/*
 * Carries one invoice's summary fields, with all money amounts kept as strings exactly as
 * received.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires every property without a default, while those defaulting to
 * null may be missing from the input.
 */
@Serializable
data class InvoiceSummaryDto(
    val id: Long,
    val invoiceNo: String,
    val studentId: Long,
    val studentName: String,
    val admissionNo: String,
    val className: String? = null,
    val periodLabel: String,
    val academicYear: String? = null,
    val issuedOn: String? = null,
    val dueOn: String? = null,
    val totalAmount: String,
    val paidAmount: String,
    val outstanding: String,
    val status: String,
    val openingBalance: String? = null,
)
