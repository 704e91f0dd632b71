package online.renlenex.app.domain.model

/**
 * Today's collected sum (as a string) and how many receipts that is.
 */
data class CounterToday(
    val collected: String,
    val receipts: Int,
)
