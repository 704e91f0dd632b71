package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

/**
 * Sealed, so report intents can only be declared in this package and module.
 */
sealed interface StoreReportIntent : UiIntent {
    /** Selects the report range. */
    data class Range(val range: ReportRange) : StoreReportIntent

    /** Reloads the report. */
    data object Refresh : StoreReportIntent
}
