package online.renlenex.app.domain.model

/**
 * The stock picture (Store stock report): the stock rows plus headline status counts.
 * [stockValue] is a decimal rupee string, or null when there is none.
 */
data class StoreStock(
    val rows: List<StoreStockRow>,
    val lowCount: Int,
    val outCount: Int,
    val negativeCount: Int,
    val stockValue: String?,
)
