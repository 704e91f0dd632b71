/*
 * Whole-range collection totals, with per-day, per-mode and per-collector breakdowns.
 */
package online.renlenex.app.domain.model

data class CollectionReport(
    val totalCollected: String,
    val receipts: Long,
    val days: List<CollectionDay> = emptyList(),
    val byMode: List<ModeTotal> = emptyList(),
    val byCollector: List<CollectorTotal> = emptyList(),
) {
    /**
     * Empty means zero receipts, whatever the lists hold.
     */
    val isEmpty: Boolean get() = receipts == 0L
}
