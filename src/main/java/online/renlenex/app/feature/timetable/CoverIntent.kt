package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

/**
 * Actions on the cover screen. FindCover and Assign take an entry id while Remove takes a cover
 * id. The date is a plain String, so nothing here checks its format.
 */
sealed interface CoverIntent : UiIntent {
    /** Pick the day to manage covers for */
    data class SelectDate(val date: String) : CoverIntent

    /** Open the substitute picker for one entry */
    data class FindCover(val entryId: Long) : CoverIntent

    /** Dismiss the picker */
    data object ClosePicker : CoverIntent

    /** Assign a substitute teacher to an entry */
    data class Assign(val entryId: Long, val substituteTeacherId: Long) : CoverIntent

    /** Open the reason sheet */
    data object OpenReason : CoverIntent

    /** Edit the reason field */
    data class SetReason(val text: String) : CoverIntent

    /** Save the reason */
    data object SaveReason : CoverIntent

    /** Remove a cover */
    data class Remove(val coverId: Long) : CoverIntent

    /** Print */
    data object Print : CoverIntent

    /** Reload */
    data object Retry : CoverIntent

    /** Dismiss the error */
    data object DismissError : CoverIntent
}
