package online.renlenex.app.feature.fees.collections

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CollectionDay
import online.renlenex.app.domain.model.CollectionReceipt
import online.renlenex.app.domain.model.CollectionReport

/**
 * Screen state. Derived values (the range label, the day rows) are computed from this, not stored.
 */
data class CollectionsState(
    val loading: Boolean = true,
    val range: CollectionRange = CollectionRange.THIS_MONTH,
    val from: LocalDate,
    val to: LocalDate,
    /** The raw report for [from]..[to]. */
    val report: CollectionReport? = null,
    /** The day whose receipts are expanded inline. */
    val expandedDay: LocalDate? = null,
    /** Loaded receipts per day. */
    val dayReceipts: Map<LocalDate, List<CollectionReceipt>> = emptyMap(),
    val loadingDay: LocalDate? = null,
    val busy: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /**
     * Never empty while loading, so the empty view does not flash; once loaded, a missing report
     * counts as empty.
     */
    fun isEmpty(): Boolean = !loading && (report?.isEmpty ?: true)

    val rangeLabel: String
        get() = when (range) {
            // Only custom ranges show their dates; preset ranges use their fixed label.
            CollectionRange.CUSTOM -> "${from.shortLabel()} – ${to.shortLabel()}"
            else -> range.label
        }

    /**
     * Every day in the range, newest first, with days missing from the report filled in as
     * zero rows. Ranges longer than [GAP_FILL_DAYS] days return the report's days as-is.
     */
    val rows: List<CollectionDay>
        get() {
            val byDate = report?.days.orEmpty().associateBy { it.date }
            // Long ranges stay sparse instead of getting one padded row per day.
            if (from.daysUntilInclusive(to) > GAP_FILL_DAYS) return report?.days.orEmpty()
            // Walks back from to until from, so 1–3 March gives 3, 2, 1 March; missing days become
            // "0.00" with count 0.
            return generateSequence(to) { current ->
                current.minus(1, DateTimeUnit.DAY).takeIf { it >= from }
            }.map { date -> byDate[date] ?: CollectionDay(date, "0.00", 0) }.toList()
        }

    private companion object {
        /** Beyond this many days a range is shown sparse instead of padding an empty row per day. */
        const val GAP_FILL_DAYS = 62
    }
}
