package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreSalesReport

/** Viewer state for the sales report. */
data class StoreReportState(
    val loading: Boolean = true,
    val error: String? = null,
    val range: ReportRange = ReportRange.MONTH,
    val report: StoreSalesReport? = null,
    val canCost: Boolean = false,
) : UiState
