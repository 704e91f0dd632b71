package online.renlenex.app.feature.staff.profile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.MeRepository
import online.renlenex.app.feature.attendance.attendanceToday

/**
 * Staff self-service profile screen.
 *
 * Shows the staff member's profile and their own attendance for a picked month, both read
 * via [MeRepository].
 */
class StaffProfileViewModel(
    private val meRepository: MeRepository,
) : MviViewModel<StaffProfileState, StaffProfileIntent, StaffProfileEffect>(StaffProfileState()) {

    init {
        onIntent(StaffProfileIntent.Load)
    }

    override fun onIntent(intent: StaffProfileIntent) {
        when (intent) {
            StaffProfileIntent.Load -> load()
            StaffProfileIntent.PreviousMonth -> shiftMonth(-1)
            StaffProfileIntent.NextMonth -> shiftMonth(1)
        }
    }

    /** Loads (or reloads) the profile and the current month's attendance. */
    private fun load() {
        setState { it.copy(isLoading = true, errorMessage = null) }
        // Profile and attendance load concurrently, so a profile failure doesn't stop the
        // attendance card.
        viewModelScope.launch {
            when (val result = meRepository.profile()) {
                is AppResult.Success -> setState {
                    it.copy(isLoading = false, profile = result.data)
                }
                is AppResult.Failure -> setState {
                    it.copy(isLoading = false, errorMessage = result.error.message)
                }
            }
        }
        // Start the attendance card on the current month.
        val thisMonth = attendanceToday().let { LocalDate(it.year, it.month, 1) }
        setState { it.copy(month = thisMonth) }
        loadAttendance(thisMonth)
    }

    /** Steps the attendance card one month back or forward by the sign of [months]; never past the current month. */
    private fun shiftMonth(months: Int) {
        val current = state.value.month ?: return
        // Only the sign of months is used. Starting from the 1st means plus or minus a month never
        // has to clamp the day.
        val target = if (months < 0) current.minus(1, DateTimeUnit.MONTH) else current.plus(1, DateTimeUnit.MONTH)
        val thisMonth = attendanceToday().let { LocalDate(it.year, it.month, 1) }
        // Both dates are 1st-of-month values, so this compares whole months and blocks any future
        // month.
        if (target > thisMonth) return
        setState { it.copy(month = target) }
        loadAttendance(target)
    }

    /** Fetches `[month-01, last-day]` of [month]'s attendance into the card. */
    private fun loadAttendance(month: LocalDate) {
        setState { it.copy(isAttendanceLoading = true, attendanceError = null) }
        val from = month.toString()
        // Adding one month to the 1st and stepping back one day gives the month's last day, e.g.
        // February of a leap year ends on the 29th, with no month-length table.
        val to = month.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY).toString()
        viewModelScope.launch {
            when (val result = meRepository.attendance(from, to)) {
                is AppResult.Success -> setState {
                    if (it.month != month) it
                    else it.copy(attendance = result.data, isAttendanceLoading = false)
                }
                is AppResult.Failure -> setState {
                    // Attendance is cleared so the card never shows the previous month's figures
                    // under the new month.
                    if (it.month != month) it
                    else it.copy(
                        attendance = null,
                        isAttendanceLoading = false,
                        attendanceError = result.error.message,
                    )
                }
            }
        }
    }
}
