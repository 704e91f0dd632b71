package online.renlenex.app.domain.model

/** A holding of one store item, with the options it can be swapped for. */
data class StoreHolding(
    val variantId: Long,
    val itemId: Long,
    val itemName: String,
    val sizeLabel: String?,
    val qty: Int,
    val refundable: String,
    val swapOptions: List<StoreSwapOption>,
)
