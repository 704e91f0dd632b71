/*
 * Loads today's homework for one screen. It reads homework options to learn today's date, then
 * fetches that day's homework list and calendar, and publishes both in a single state update.
 * Loading runs at creation, on each homework-change signal, on day rollover and on the Load
 * intent.
 */
package online.renlenex.app.feature.homework

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.HomeworkRepository

class HomeworkTodayViewModel(
    private val homeworkRepository: HomeworkRepository,
    private val calendarRepository: CalendarRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
) : MviViewModel<HomeworkTodayState, HomeworkTodayIntent, HomeworkTodayEffect>(HomeworkTodayState()) {

    init {
        load()
        viewModelScope.launch { dataChanges.homeworkChanged.collect { load() } }
        viewModelScope.launch { watchDayRollover { _, _ -> load() } } // refresh when day rolls over
    }

    override fun onIntent(intent: HomeworkTodayIntent) {
        when (intent) {
            HomeworkTodayIntent.Load -> load()
        }
    }

    /**
     * Only a super admin is scoped to the active campus; any other user, or no user, gets null.
     */
    private fun campusId(): Long? =
        authRepository.currentUser()?.let { if (it.isSuperAdmin) campusRepository.activeCampusId() else null }

    private fun load() {
        viewModelScope.launch {
            // If options fail, the load stops and the previous state stays.
            val opts = (homeworkRepository.options(campusId()) as? AppResult.Success)?.data ?: return@launch
            val today = opts.today
            if (today.isBlank()) return@launch
            // Passing today as both bounds limits the list to one day; a failed list becomes
            // empty.
            val list = (homeworkRepository.list(null, campusId(), today, today) as? AppResult.Success)?.data ?: emptyList()
            val cal = (calendarRepository.calendar(campusId(), today, today) as? AppResult.Success)?.data
            // A failed calendar counts as not closed.
            val closed = cal?.closedDays?.isNotEmpty() == true
            setState { copy(opts, list, closed, true) }
        }
    }
}
