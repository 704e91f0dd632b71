package online.renlenex.app.domain.model

/**
 * One stock row in the Store stock report. [lowStockLevel] is the low-stock threshold
 * (null = none).
 */
data class StoreStockRow(
    val itemId: Long,
    val itemName: String,
    val category: String?,
    val variantId: Long,
    val sizeLabel: String?,
    val stockQty: Int,
    val lowStockLevel: Int?,
    val stockStatus: StockStatus,
)
