/*
 * Drives a screen that shows which teachers are free or busy during one period of a chosen day and
 * schedule. A schedule change or Retry calls reload, which fetches the week's slots and settles on
 * a day, then calls selectFirstPeriod, which hands the first period to loadTeachers. A day change
 * skips the fetch and goes straight to selectFirstPeriod. Two job fields are cancelled before each
 * new launch, and each response is checked against current state so that a late reply cannot
 * overwrite a newer selection.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TimetableRepository

/** View-model for the Free Teachers screen. Follows the active schedule; loads the first period once the day lands. */
@StabilityInferred(parameters = 0)
class FreeTeachersViewModel(
    private val timetableRepository: TimetableRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<FreeTeachersState, FreeTeachersIntent, FreeTeachersEffect>(FreeTeachersState()) {

    /** Tracks the in-flight teacher fetch so only the latest tap commits. */
    private var teachersJob: Job? = null

    /** Tracks the in-flight schedule load so only the latest request commits. */
    private var reloadJob: Job? = null

    init {
        setState {
            val user = authRepository.currentUser()
            // Set once at construction, so a later change of user is not reflected; with no user,
            // canSeeBusy is false.
            it.copy(canSeeBusy = user?.can("MANAGE_TIMETABLE") == true)
        }
        reload()
    }

    override fun onIntent(intent: FreeTeachersIntent) {
        when (intent) {
            is FreeTeachersIntent.SelectSchedule -> {
                // Picking the schedule that is already selected does nothing, which avoids a
                // redundant fetch.
                if (intent.scheduleId == currentState.scheduleId) return
                setState { it.copy(scheduleId = intent.scheduleId) }
                reload()
            }
            is FreeTeachersIntent.SelectDay -> {
                if (intent.day == currentState.selectedDay) return
                setState { it.copy(selectedDay = intent.day) }
                // A day change reuses the loaded week and only picks that day's first period from
                // state.
                selectFirstPeriod()
            }
            is FreeTeachersIntent.SelectPeriod -> {
                if (intent.slotId == currentState.selectedSlotId) return
                loadTeachers(intent.slotId)
            }
            // Retry reloads the whole schedule, even when only the teacher fetch failed.
            FreeTeachersIntent.Retry -> reload()
        }
    }

    /** Loads the active schedule's structure, keeps the selected day if it is a working day (else the first one), then loads its first period. */
    fun reload() {
        setState { it.copy(loading = true, errorMessage = null) }
        reloadJob?.cancel()
        // Captured before the launch so the response can be compared with whatever schedule is
        // selected when it arrives.
        val requestedScheduleId = currentState.scheduleId
        reloadJob = viewModelScope.launch {
            val result = timetableRepository.slots(campusId(), requestedScheduleId)
            // If the user switched schedule while this request ran, the result is dropped and the
            // newer reload owns the state.
            if (currentState.scheduleId != requestedScheduleId) return@launch
            when (result) {
                is AppResult.Success -> {
                    setState {
                        val data = result.data
                        val newState = it.copy(
                            loading = false,
                            week = data,
                            scheduleId = data.scheduleId ?: it.scheduleId,
                            errorMessage = null,
                        )
                        // For example, selected day 6 with working days 1 to 5 falls back to day
                        // 1; with no working days the selected day is kept.
                        val fallbackDay = when {
                            newState.workingDays.contains(newState.selectedDay) -> newState.selectedDay
                            else -> newState.workingDays.firstOrNull() ?: newState.selectedDay
                        }
                        newState.copy(selectedDay = fallbackDay)
                    }
                    // Runs after the state update so that the periods come from the new week.
                    selectFirstPeriod()
                }
                is AppResult.Failure -> {
                    setState { it.copy(loading = false, errorMessage = result.error.message) }
                    // The state may hold a null message while the effect always carries text.
                    sendEffect(FreeTeachersEffect.Error(result.error.message ?: "Could not load the school day"))
                }
            }
        }
    }

    /** Loads the first period's teacher list, or clears the selection when the day has no periods. */
    private fun selectFirstPeriod() {
        val firstPeriod = currentState.periods.firstOrNull()
        if (firstPeriod == null) {
            // Cancels any pending fetch so that the cleared lists stay empty.
            teachersJob?.cancel()
            setState { it.copy(selectedSlotId = null, teachersLoading = false, free = emptyList(), busy = emptyList()) }
            return
        }
        loadTeachers(firstPeriod.id)
    }

    /** Loads one period's free/busy teacher split; drops the response if the user already moved on. */
    private fun loadTeachers(slotId: Long) {
        teachersJob?.cancel()
        // Setting selectedSlotId here is what the checks inside the coroutine compare against.
        setState { it.copy(selectedSlotId = slotId, teachersLoading = true, free = emptyList(), busy = emptyList()) }
        teachersJob = viewModelScope.launch {
            when (val result = timetableRepository.periodTeachers(slotId)) {
                is AppResult.Success -> setState {
                    // A reply for a slot that is no longer selected leaves state unchanged.
                    if (it.selectedSlotId != slotId) it
                    else it.copy(teachersLoading = false, free = result.data.free, busy = result.data.busy)
                }
                is AppResult.Failure -> setState {
                    if (it.selectedSlotId != slotId) it
                    else it.copy(teachersLoading = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /**
     * A campus is passed only for super admins; all other users send null.
     */
    private fun campusId(): Long? = authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }
}
