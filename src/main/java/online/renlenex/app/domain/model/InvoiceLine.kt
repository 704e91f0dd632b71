/*
 * A named charge with string amounts, a discount, and optional discount label.
 */
package online.renlenex.app.domain.model

data class InvoiceLine(
    val name: String,
    val amount: String,
    val discountAmount: String,
    val discountLabel: String?,
)
