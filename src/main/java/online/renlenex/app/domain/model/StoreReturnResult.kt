package online.renlenex.app.domain.model

/**
 * The outcome of a return: the credited total, the balance, and the
 * customer's refreshed purchase lines.
 */
data class StoreReturnResult(
    val credited: String,
    val balance: String,
    val purchases: List<StorePurchaseLineView>,
)
