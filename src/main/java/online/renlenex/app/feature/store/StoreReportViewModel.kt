/*
 * Loads the store sales report for a user-chosen date range ending today and publishes it through
 * StoreReportState. A load runs at construction and again on every store-change notification,
 * Refresh intent or range change. Each reload first marks the state loading, then derives the
 * start date and starts one report request.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/** Sales-report viewer MVI ViewModel — range selection + reload. */
class StoreReportViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreReportState, StoreReportIntent, StorePageEffect>(StoreReportState()) {
    /**
     * Holds the in-flight report request so that a newer reload can cancel it.
     */
    private var reportJob: Job? = null

    init {
        reload()
        // Reload whenever store data changes.
        viewModelScope.launch { dataChanges.storeChanged.collect { reload() } }
    }

    override fun onIntent(intent: StoreReportIntent) {
        when (intent) {
            is StoreReportIntent.Range -> { setState { it.copy(range = intent.range) }; reload() }
            StoreReportIntent.Refresh -> reload()
        }
    }

    fun reload() {
        // Permission is re-read on each reload; with no signed-in user, canCost becomes false.
        setState { it.copy(loading = true, error = null, canCost = auth.currentUser()?.can("VIEW_STORE_COSTS") == true) }
        val to = today()
        // For WEEK, a Wednesday gives an ordinal difference of 2, so the range starts on Monday.
        // For SESSION, February 2025 falls before April, so the range starts on 1 April 2024.
        val from = when (currentState.range) {
            ReportRange.TODAY -> to
            ReportRange.WEEK -> to.minus(DatePeriod(days = (to.dayOfWeek.ordinal - DayOfWeek.MONDAY.ordinal + 7) % 7))
            ReportRange.MONTH -> LocalDate(to.year, to.month, 1)
            // Session starts 1 April.
            ReportRange.SESSION -> LocalDate(if (to.month.ordinal >= 3) to.year else to.year - 1, 4, 1)
        }
        // Cancelling first stops a slower, older request from overwriting the result for a newer
        // range.
        reportJob?.cancel()
        reportJob = viewModelScope.launch {
            when (val r = store.salesReport(storeCampusId(auth, campus), from.toString(), to.toString())) {
                is AppResult.Success -> setState { it.copy(loading = false, report = r.data) }
                is AppResult.Failure -> setState { it.copy(loading = false, error = r.error.message ?: "Couldn't load the report") }
            }
        }
    }
}
