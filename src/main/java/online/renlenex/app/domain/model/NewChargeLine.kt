/*
 * Holds one charge line's fields; the amount stays as text and store defaults to null.
 */
package online.renlenex.app.domain.model

data class NewChargeLine(
    val chargeItemId: Long?,
    val name: String,
    val amount: String,
    val note: String?,
    val store: StoreSale? = null,
)
