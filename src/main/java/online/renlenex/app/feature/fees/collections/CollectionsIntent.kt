package online.renlenex.app.feature.fees.collections

import kotlinx.datetime.LocalDate

import online.renlenex.app.core.mvi.UiIntent

/**
 * User actions for the collections screen. Objects carry no data; classes carry the date or range
 * to act on.
 */
sealed interface CollectionsIntent : UiIntent {
    data object Refresh : CollectionsIntent

    /** Switch to a preset window. */
    data class SelectRange(val range: CollectionRange) : CollectionsIntent

    /** Custom from/to date pair. */
    data class SetCustomRange(val from: LocalDate, val to: LocalDate) : CollectionsIntent

    /** Toggle the given day. */
    data class ToggleDay(val date: LocalDate) : CollectionsIntent

    /** Print a single day. */
    data class PrintDay(val date: LocalDate) : CollectionsIntent

    data object ExportCsv : CollectionsIntent

    /**
     * Sent when the user closes the shown error.
     */
    data object DismissError : CollectionsIntent
}
