package online.renlenex.app.domain.model

/** One line of an issue preview. */
data class StoreIssueLine(
    val itemId: Long,
    val itemName: String,
    val quantity: Int,
    val hasSizes: Boolean,
    val variantId: Long?,
    val stockQty: Int?,
    val sizes: List<StoreIssueSize>,
)
