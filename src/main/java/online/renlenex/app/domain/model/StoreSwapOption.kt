package online.renlenex.app.domain.model

/** A size offered as a swap option, with its current stock. */
data class StoreSwapOption(
    val variantId: Long,
    val sizeLabel: String,
    val stockQty: Int,
)
