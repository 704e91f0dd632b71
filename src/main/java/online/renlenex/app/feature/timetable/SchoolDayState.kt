/*
 * Holds the editing state for bell schedules: which schedule and weekday are selected, each day's
 * slot drafts, a saved copy in original for comparison, and flags for the saving, naming, drop,
 * close-day and quick-set dialogs. Derived properties read the selected day's slots from days, and
 * submission turns the open days into the payload.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.DaySlotsInput
import online.renlenex.app.domain.model.PeriodSlotInput

/**
 * days and original key slot lists by day number; only keys 1..7 reach workingDays or submission.
 */
data class SchoolDayState(
    val loading: Boolean = true,
    val saving: Boolean = false,
    val schedules: List<BellSchedule> = emptyList(),
    val scheduleId: Long? = null,
    val namingSchedule: Boolean = false,
    val newScheduleName: String = "",
    val selectedDay: Int = 1,
    val days: Map<Int, List<SlotDraft>> = emptyMap(),
    val original: Map<Int, List<SlotDraft>> = emptyMap(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val errorMessage: String? = null,
    val pendingDrop: PendingDrop? = null,
    val confirmingCloseDay: Boolean = false,
    val quickSet: QuickSetDraft? = null,
) : UiState {

    /** Slots for the selected day (immutable list). */
    val slots: List<SlotDraft> get() = days[selectedDay].orEmpty()
    /**
     * Each slot counts as either teaching or break, so teachingCount plus breakCount equals
     * slots.size.
     */
    val teachingCount: Int get() = slots.count { !it.isBreak }
    val breakCount: Int get() = slots.count { it.isBreak }

    /** The schedule currently being edited. */
    val schedule: BellSchedule? get() = schedules.firstOrNull { it.id == scheduleId }
    val hasSeveralSchedules: Boolean get() = schedules.size > 1

    /** 1..7 days that already have at least one slot. */
    val workingDays: List<Int> get() = (1..7).filter { (days[it]?.isNotEmpty() == true) }

    /**
     * A missing day counts as 0, the same as a closed one.
     */
    fun slotCount(day: Int): Int = days[day].orEmpty().size

    /** Index of [day] in the submission payload, or -1 if that day is closed. */
    fun submissionIndexOf(day: Int): Int = submission().indexOfFirst { it.dayOfWeek == day }

    /**
     * Maps compare by value, so an empty list under a key differs from a missing key.
     */
    val hasChanges: Boolean get() = days != original

    /** The full ordered payload, filtering out closed (empty) days. */
    fun submission(): List<DaySlotsInput> = (1..7).mapNotNull { dow ->
        val list = days[dow].orEmpty()
        // Empty days drop out, so indices skip closed days: with only days 1 and 3 open,
        // submissionIndexOf(3) is 1.
        if (list.isEmpty()) null
        else DaySlotsInput(
            dow,
            list.mapIndexed { index, d ->
                PeriodSlotInput(
                    index + 1,
                    d.label.trim(),
                    d.startTime.trim(),
                    d.endTime.trim(),
                    d.isBreak,
                )
            },
        )
    }
}
