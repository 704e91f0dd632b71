/*
 * Immutable value holding one receipt's number, payment date, mode and amount.
 */
package online.renlenex.app.domain.model

/**
 * Amount is kept as text, unlike the Long id.
 */
data class SubscriptionReceipt(
    val id: Long,
    val receiptNo: String,
    val paidOn: String,
    val mode: String,
    val amount: String,
)
