package online.renlenex.app.domain.model

/** One paid (or partially paid) invoice line of a payment. */
data class ReceiptLine(
    val invoiceId: Long,
    val periodLabel: String,
    val head: String,
    val paid: String,
    val headTotal: String,
    /** Pre-discount head amount, if any. */
    val headGross: String? = null,
    val discount: String? = null,
    val discountLabel: String? = null,
) {
    /** True when this payment only part-covered the head. */
    val isPartial: Boolean get() = paid != headTotal
}
