/*
 * Holds a family payment receipt decoded with kotlinx.serialization, keeping money totals as
 * strings and listing per-child entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A missing children field decodes as an empty list, while every other property must be present.
 */
@Serializable
data class FamilyReceiptResponseDto(
    val paymentGroupId: Long,
    val receiptNo: String,
    val guardianId: Long,
    val guardianName: String,
    val paidOn: String,
    val mode: String,
    val totalPreviousDue: String,
    val totalPaid: String,
    val totalRemaining: String,
    val children: List<FamilyReceiptChildDto> = emptyList(),
)
