package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * An invoice in the parent space.
 */
@Serializable
data class ParentInvoiceDto(
    val invoiceId: Long,
    val invoiceNo: String,
    val periodLabel: String,
    val raisedOn: String,
    val dueDate: String? = null,
    val totalAmount: String,
    val status: String,
    val items: List<ParentInvoiceItemDto> = emptyList(),
)
