package online.renlenex.app.domain.model

/**
 * One invoice line on the customer's purchase history.
 *
 * @param invoiceId the invoice this line belongs to.
 * @param invoiceNo the invoice number, or null when there is none.
 * @param invoiceItemId the id of the invoice line.
 * @param isKit a kit line — [name] is the kit name.
 * @param fullyReturned the line has nothing left to return.
 */
data class StorePurchaseLineView(
    val invoiceId: Long,
    val invoiceNo: String?,
    val invoiceItemId: Long,
    val soldOn: String,
    val name: String,
    val amount: String,
    val isKit: Boolean,
    val holdings: List<StoreHolding>,
    val fullyReturned: Boolean,
)
