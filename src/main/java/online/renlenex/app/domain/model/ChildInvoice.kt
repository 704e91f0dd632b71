package online.renlenex.app.domain.model

/* ---- Invoices & payments ------------- */

/** A bill for a child. */
data class ChildInvoice(
    val invoiceId: Long,
    val invoiceNo: String,
    val periodLabel: String,
    val raisedOn: String,
    val dueDate: String?,
    val totalAmount: String,
    val status: String,
    val items: List<InvoiceLine>
)
