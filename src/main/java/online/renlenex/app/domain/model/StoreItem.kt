/*
 * Models a stock-tracked store item and derives a price range from its variants.
 */
package online.renlenex.app.domain.model

data class StoreItem(
    val id: Long,
    val name: String,
    val category: String?,
    val salePrice: String,
    val lowStockLevel: Int?,
    val hasSizes: Boolean,
    val active: Boolean,
    val stockQty: Int,
    val stockStatus: StockStatus,
    val variants: List<StoreVariant>,
    val stockValue: String?,
) {
    /** Numeric min–max price across active variants (or the base price). */
    val priceRange: Pair<String, String>
        get() {
            // The base-price fallback keeps the list non-empty, so first() and last() never throw.
            val prices = variants.filter { it.active }.map { it.salePrice }.ifEmpty { listOf(salePrice) }
            // Unparseable prices sort as 0.0, so "n/a" ranks below "5.00".
            val sorted = prices.sortedBy { it.toDoubleOrNull() ?: 0.0 }
            return sorted.first() to sorted.last()
        }
}
