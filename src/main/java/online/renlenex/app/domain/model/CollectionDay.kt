package online.renlenex.app.domain.model

import kotlinx.datetime.LocalDate

/**
 * One day's receipts within a collection report, with its totals split by
 * payment mode and by collector.
 */
data class CollectionDay(
    val date: LocalDate,
    val total: String,
    val receipts: Long,
    val byMode: List<ModeTotal> = emptyList(),
    val byCollector: List<CollectorTotal> = emptyList(),
) {
    /**
     * Emptiness follows the receipt count alone; the total and breakdown lists are not consulted.
     */
    val isEmpty: Boolean get() = receipts == 0L
}
