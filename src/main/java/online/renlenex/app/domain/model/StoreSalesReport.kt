package online.renlenex.app.domain.model

/**
 * The sales report for a date range.
 *
 * @param takings the money taken in the range.
 * @param cost the cost total, or null when not available.
 * @param profit the profit total, or null when not available.
 * @param costMissing some lines carried no unit cost.
 */
data class StoreSalesReport(
    val from: String,
    val to: String,
    val rows: List<StoreSalesRow>,
    val takings: String,
    val cost: String?,
    val profit: String?,
    val costMissing: Boolean,
)
