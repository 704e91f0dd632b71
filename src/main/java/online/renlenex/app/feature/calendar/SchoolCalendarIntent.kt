/*
 * Lists the actions the school calendar screen can send, grouped into the weekly pattern editor,
 * month navigation, the entry editor and error handling; data objects carry no payload, while data
 * classes carry a value or id.
 */
package online.renlenex.app.feature.calendar

import online.renlenex.app.core.mvi.UiIntent

sealed interface SchoolCalendarIntent : UiIntent {
    // Weekly pattern editor.
    data class TogglePattern(val dayOfWeek: Int, val week: Int?) : SchoolCalendarIntent
    data object SavePattern : SchoolCalendarIntent
    data object ResetPattern : SchoolCalendarIntent
    data object SeedFromBellSchedule : SchoolCalendarIntent
    data object DismissSeed : SchoolCalendarIntent

    // Month navigation.
    data object PrevMonth : SchoolCalendarIntent
    data object NextMonth : SchoolCalendarIntent

    // Entry editor.
    data object AddEntry : SchoolCalendarIntent
    data class EditEntry(val id: Long) : SchoolCalendarIntent
    data class DraftName(val value: String) : SchoolCalendarIntent
    /**
     * Start and end dates arrive as raw strings, not parsed dates.
     */
    data class DraftStart(val value: String) : SchoolCalendarIntent
    data class DraftEnd(val value: String) : SchoolCalendarIntent
    data object ToggleMultiDay : SchoolCalendarIntent
    /**
     * Kind is a plain string rather than an enum, so this type rejects no value.
     */
    data class DraftKind(val kind: String) : SchoolCalendarIntent
    data object SaveEntry : SchoolCalendarIntent
    data object DeleteEntry : SchoolCalendarIntent
    data object DismissEditor : SchoolCalendarIntent

    data object DismissError : SchoolCalendarIntent
    data object Retry : SchoolCalendarIntent
}
