/*
 * User actions the week screen handles: selecting a day number, printing, or retrying.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

sealed interface MyWeekIntent : UiIntent {
    data class SelectDay(val day: Int) : MyWeekIntent
    data object Print : MyWeekIntent
    data object Retry : MyWeekIntent
}
