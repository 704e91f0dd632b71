/*
 * Drives the collections screen by keeping a date window in state and loading a collections report
 * for it from the repository. Picking a preset, setting a custom range, refreshing, or the day
 * turning over updates the window and starts a fresh report load. Expanding a day fetches that
 * day's receipts once and caches them until the next report load. Printing a day book and
 * exporting CSV share a busy flag, so only one runs at a time. Their results and any errors reach
 * the UI as one-shot effects.
 */
package online.renlenex.app.feature.fees.collections

import androidx.lifecycle.viewModelScope
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CollectionRepository

/** Collections: range presets + custom, daily drill-down, day book, CSV export. */
class CollectionsViewModel(
    private val collectionRepository: CollectionRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<CollectionsState, CollectionsIntent, CollectionsEffect>(initialState()) {
    /**
     * Holds the report load in flight; load cancels it first so a slower, older response cannot
     * overwrite the report for a newer window.
     */
    private var loadJob: Job? = null

    init {
        load()
        // Keep the range aligned with today across midnight: a preset whose window
        // rolls forward is re-queried when the day turns.
        viewModelScope.launch { watchDayRollover { _, _ -> rollOverToNewDay() } }
    }

    private fun rollOverToNewDay() {
        // A range whose window is null leaves state untouched. Comparing with the stored dates
        // means a window that has not moved does not trigger a reload.
        val (from, to) = currentState.range.window(today()) ?: return
        if (from != currentState.from || to != currentState.to) {
            setState { it.copy(from = from, to = to) }
            load()
        }
    }

    override fun onIntent(intent: CollectionsIntent) {
        when (intent) {
            CollectionsIntent.Refresh -> load()

            is CollectionsIntent.SelectRange -> selectRange(intent.range)
            is CollectionsIntent.SetCustomRange -> setCustomRange(intent.from, intent.to)
            is CollectionsIntent.ToggleDay -> toggleDay(intent.date)
            is CollectionsIntent.PrintDay -> printDay(intent.date)
            CollectionsIntent.ExportCsv -> exportCsv()

            CollectionsIntent.DismissError -> setState { it.copy(errorMessage = null) }
        }
    }

    private fun selectRange(range: CollectionRange) {
        // A null window ends the call here, so the range, the dates and the report all stay as
        // they were.
        val (from, to) = range.window(today()) ?: return
        setState { it.copy(range = range, from = from, to = to) }
        load()
    }

    private fun setCustomRange(from: LocalDate, to: LocalDate) {
        // Reversed input is swapped, so picking the 10th then the 3rd queries the 3rd through the
        // 10th.
        val (f, t) = if (from <= to) from to to else to to from
        setState { it.copy(range = CollectionRange.CUSTOM, from = f, to = t) }
        load()
    }

    private fun load() {
        loadJob?.cancel()
        // Collapsing and dropping cached day receipts here makes every reload, Refresh included,
        // fetch day details again rather than show old ones.
        setState {
            it.copy(
                loading = true, errorMessage = null,
                expandedDay = null, dayReceipts = emptyMap(),
            )
        }
        loadJob =
            viewModelScope.launch {
                // State is read inside the coroutine, after setState above, so the query uses the
                // window the caller just stored.
                val s = currentState
                when (val r = collectionRepository.report(s.from, s.to, campusId())) {
                    is AppResult.Success -> setState { it.copy(loading = false, report = r.data) }
                    is AppResult.Failure ->
                        setState { it.copy(loading = false, errorMessage = r.error.message, report = null) }
                }
            }
    }

    private fun toggleDay(date: LocalDate) {
        // Tapping the open day again collapses it without any fetch.
        if (currentState.expandedDay == date) {
            setState { it.copy(expandedDay = null) }
            return
        }
        setState { it.copy(expandedDay = date) }
        // Only successful fetches are cached, so after a failure the next expand tries again.
        if (date in currentState.dayReceipts) return // already fetched
        setState { it.copy(loadingDay = date) }
        viewModelScope.launch {
            when (val r = collectionRepository.receiptsOn(date, campusId())) {
                is AppResult.Success ->
                    setState {
                        it.copy(
                            loadingDay = null,
                            dayReceipts = it.dayReceipts + (date to r.data),
                        )
                    }
                is AppResult.Failure -> {
                    setState { it.copy(loadingDay = null) }
                    // A failure leaves the day expanded with no receipts and reports the error as
                    // a one-shot effect, not as the screen's errorMessage.
                    sendEffect(CollectionsEffect.Error(r.error.message ?: "Couldn't load that day"))
                }
            }
        }
    }

    private fun printDay(date: LocalDate) {
        // A second tap while a print or export is running is ignored, not queued.
        if (currentState.busy) return
        setState { it.copy(busy = true) }
        viewModelScope.launch {
            when (val r = collectionRepository.dayBookHtml(date, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(busy = false) }
                    // The document name embeds the date's ISO text.
                    sendEffect(CollectionsEffect.OpenDocument("day-book-$date", r.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(busy = false) }
                    sendEffect(CollectionsEffect.Error(r.error.message ?: "Couldn't open the day book"))
                }
            }
        }
    }

    private fun exportCsv() {
        if (currentState.busy) return
        // Snapshotting the state before launching ensures the CSV query and its file name use the
        // same window even if the range changes meanwhile.
        val s = currentState
        setState { it.copy(busy = true) }
        viewModelScope.launch {
            when (val r = collectionRepository.csv(s.from, s.to, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(busy = false) }
                    sendEffect(CollectionsEffect.SaveFile("collections-${s.from}-to-${s.to}.csv", r.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(busy = false) }
                    sendEffect(CollectionsEffect.Error(r.error.message ?: "Couldn't export"))
                }
            }
        }
    }

    /**
     * Uses the device's time zone, so "today" follows the phone's local midnight.
     */
    private fun today(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())

    /** Super admins query the active campus; everyone else passes no campus. */
    private fun campusId(): Long? {
        val u = authRepository.currentUser()
        // With no signed-in user, or a user who is not a super admin, no campus is passed.
        return if (u != null && u.isSuperAdmin) campusRepository.activeCampusId() else null
    }

    private companion object {
        fun initialState(): CollectionsState {
            val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
            // The non-null assertion relies on THIS_MONTH always yielding a window; if it returned
            // null, building the initial state would throw.
            val (from, to) = CollectionRange.THIS_MONTH.window(today)!!
            return CollectionsState(from = from, to = to)
        }
    }
}
