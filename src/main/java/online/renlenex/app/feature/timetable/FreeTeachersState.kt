package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.BusyTeacher
import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.WeekSlots

/**
 * The whole screen.
 *
 * We keep the raw week and derive the rest on demand.
 */
data class FreeTeachersState(
    val loading: Boolean = true,
    val week: WeekSlots? = null,
    /** The chosen bell schedule; null when none is chosen. */
    val scheduleId: Long? = null,
    val selectedDay: Int = 1,
    val selectedSlotId: Long? = null,
    val teachersLoading: Boolean = false,
    val free: List<FreeTeacher> = emptyList(),
    val busy: List<BusyTeacher> = emptyList(),
    /** Whether busy teachers may be shown by name. */
    val canSeeBusy: Boolean = false,
    val errorMessage: String? = null,
) : UiState {

    /**
     * Empty both before a week loads and when the loaded week has none; hasNoSchedule tells these
     * apart by checking week.
     */
    val workingDays: List<Int> get() = week?.workingDays.orEmpty()

    /** Every bell schedule in this week. */
    val schedules: List<BellSchedule> get() = week?.schedules.orEmpty()

    /**
     * False with zero or one schedule, so a single schedule never counts as several.
     */
    val hasSeveralSchedules: Boolean get() = schedules.size > 1

    /** The name of the chosen schedule, if it is among this week's schedules. */
    val scheduleName: String? get() = schedules.find { it.id == scheduleId }?.name

    /** The free/busy answer is about periods, not the gaps between them. */
    val periods: List<PeriodSlot>
        get() = week?.day(selectedDay)?.slots.orEmpty()
            .filterNot { it.isBreak }

    /** The selected period, or null if none matches. */
    val selectedSlot: PeriodSlot?
        get() = periods.find { it.id == selectedSlotId }

    /** A week was loaded but it has no working days. */
    val hasNoSchedule: Boolean get() = week != null && workingDays.isEmpty()

    /** Teachers have finished loading and at least one came back. */
    val hasAnswer: Boolean get() = !teachersLoading && (free.isNotEmpty() || busy.isNotEmpty())

    /**
     * Without permission this is empty even when busy is not, but busy still counts toward
     * hasAnswer and nobodyFree, so the screen can say nobody is free without naming who is busy.
     */
    val namedBusy: List<BusyTeacher> get() = if (canSeeBusy) busy else emptyList()

    /** Teachers came back but none of them is free. */
    val nobodyFree: Boolean get() = hasAnswer && free.isEmpty()
}
