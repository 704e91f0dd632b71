package online.renlenex.app.domain.model

/**
 * A product's sales for a chosen period (Store Sales report). Money values are decimal rupee
 * strings. [cost] and [profit] may be null; [costMissing] flags rows with missing cost.
 */
data class StoreSalesRow(
    val itemId: Long,
    val itemName: String,
    val category: String?,
    val netQty: Int,
    val takings: String,
    val cost: String?,
    val profit: String?,
    val costMissing: Boolean,
)
