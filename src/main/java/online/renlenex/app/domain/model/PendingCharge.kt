/*
 * Charge record keyed by a string localId; amount is kept as text, and store defaults to null.
 */
package online.renlenex.app.domain.model

data class PendingCharge(
    val localId: String,
    val studentId: Long,
    val chargeItemId: Long?,
    val name: String,
    val amount: String,
    val note: String?,
    val store: StoreSale? = null,
)
