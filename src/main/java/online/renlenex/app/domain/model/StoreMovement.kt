package online.renlenex.app.domain.model

/** One entry in a variant's stock ledger. */
data class StoreMovement(
    val id: Long,
    val variantId: Long,
    val sizeLabel: String?,
    val type: String,
    val qty: Int,
    val balanceAfter: Int,
    val movedOn: String,
    val reason: String?,
    val supplier: String?,
    val studentName: String?,
    val amount: String?,
)
