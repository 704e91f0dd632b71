/*
 * Lists every user action the school-day timetable screen can send as a UiIntent; since the
 * interface is sealed, a `when` over SchoolDayIntent can cover every case without an else branch.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

sealed interface SchoolDayIntent : UiIntent {
    /**
     * The day is a plain Int, and nothing here limits its range, so negative or large values can
     * be built.
     */
    data class SelectDay(val day: Int) : SchoolDayIntent
    data object AddPeriod : SchoolDayIntent
    data class RemovePeriod(val index: Int) : SchoolDayIntent
    /** Move the period at [index] by the given offset. */
    data class MovePeriod(val index: Int, val by: Int) : SchoolDayIntent
    /**
     * Label, start and end edits carry the raw text as a String, and this type neither parses nor
     * checks it.
     */
    data class SetLabel(val index: Int, val value: String) : SchoolDayIntent
    data class SetStart(val index: Int, val value: String) : SchoolDayIntent
    data class SetEnd(val index: Int, val value: String) : SchoolDayIntent
    /** Toggle a period between teaching period and break. */
    data class ToggleBreak(val index: Int) : SchoolDayIntent
    /** Copy the current day's periods to every other day. */
    data object CopyToAllDays : SchoolDayIntent
    /** Switch the active schedule. */
    data class SelectSchedule(val scheduleId: Long) : SchoolDayIntent
    data object AddScheduleClicked : SchoolDayIntent
    data class NewScheduleNameChanged(val value: String) : SchoolDayIntent
    data object ConfirmNewSchedule : SchoolDayIntent
    data object DismissNewSchedule : SchoolDayIntent
    data object AddBreak : SchoolDayIntent
    data object QuickSetClicked : SchoolDayIntent
    /**
     * Carries a whole QuickSetDraft rather than one changed field.
     */
    data class QuickSetChanged(val draft: QuickSetDraft) : SchoolDayIntent
    data object ConfirmQuickSet : SchoolDayIntent
    data object DismissQuickSet : SchoolDayIntent
    data object CloseDayClicked : SchoolDayIntent
    data object ConfirmCloseDay : SchoolDayIntent
    data object CancelCloseDay : SchoolDayIntent
    /**
     * Data objects are singletons with a readable toString, so sending the same action twice
     * yields equal values.
     */
    data object Save : SchoolDayIntent
    data object ConfirmDrop : SchoolDayIntent
    data object CancelDrop : SchoolDayIntent
    data object Retry : SchoolDayIntent
    data object DismissError : SchoolDayIntent
}
