package online.renlenex.app.feature.staff

import online.renlenex.app.core.mvi.UiIntent

/** User actions sent to the ViewModel. */
sealed interface StaffListIntent : UiIntent {
    /**
     * Carries the raw text on each change.
     */
    data class SearchChanged(val value: String) : StaffListIntent
    /** Status filter — `null` = show all (no filter). */
    data class StatusFilterChanged(val status: String?) : StaffListIntent
    /** "Load more": fetch the next page. */
    data object LoadMore : StaffListIntent
    /** Jump to a specific page. */
    data class GoToPage(val page: Int) : StaffListIntent
    data object Retry : StaffListIntent
    /** Open the header "absent staff today" sheet. */
    data object AbsentStaffRequested : StaffListIntent
    /**
     * Closes the sheet opened by AbsentStaffRequested, clearing absentStaff.
     */
    data object AbsentStaffDismissed : StaffListIntent
}
