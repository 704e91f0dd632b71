/*
 * Two effect outcomes: Saved carrying a dropped-entry count, or Error carrying a message.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

sealed interface SchoolDayEffect : UiEffect {
    data class Saved(val droppedEntries: Int) : SchoolDayEffect
    data class Error(val message: String) : SchoolDayEffect
}
