/*
 * User actions on the free-teachers screen: choosing a schedule, day or period slot, and retrying
 * after a failure.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

sealed interface FreeTeachersIntent : UiIntent {
    data class SelectSchedule(val scheduleId: Long) : FreeTeachersIntent
    data class SelectDay(val day: Int) : FreeTeachersIntent
    data class SelectPeriod(val slotId: Long) : FreeTeachersIntent
    data object Retry : FreeTeachersIntent
}
