/*
 * Holds a charge's outcome: the invoice id, with total and balance kept as text.
 */
package online.renlenex.app.domain.model

data class ChargeResult(
    val invoiceId: Long,
    val total: String,
    val balance: String,
)
