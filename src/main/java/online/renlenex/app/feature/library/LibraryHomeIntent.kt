package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.FineDecision

/** What the Library home can do. */
sealed interface LibraryHomeIntent : UiIntent {
    /** Reload the home screen. */
    data object Refresh : LibraryHomeIntent

    // --- check-out --------------------------------------------------------

    /** The accession being looked up changed. */
    data class Accession(val value: String) : LibraryHomeIntent

    /** Look up the item typed in the Check-out box. */
    data object LookUp : LibraryHomeIntent

    /** The borrower picker's query changed. */
    data class BorrowerQuery(val value: String) : LibraryHomeIntent

    /** A borrower was picked out of the matches. */
    data class PickBorrower(val option: BorrowerOption) : LibraryHomeIntent

    /** Un-pick the borrower so another can be chosen. */
    data object ClearBorrower : LibraryHomeIntent

    /** The due date changed, as an ISO date. */
    data class DueOn(val iso: String) : LibraryHomeIntent

    /** Issue the book to the borrower. */
    data object ConfirmIssue : LibraryHomeIntent

    /** Close the check-out screen without issuing. */
    data object CloseIssue : LibraryHomeIntent

    // --- return -----------------------------------------------------------

    /** The fine [decision] for the return changed. */
    data class Fine(val decision: FineDecision) : LibraryHomeIntent

    /** Take the book back. */
    data object ConfirmReturn : LibraryHomeIntent

    /** Renew the loan. */
    data object Renew : LibraryHomeIntent

    // --- declare lost -----------------------------------------------------

    /** Open the declare-lost screen for the book being returned. */
    data object StartLost : LibraryHomeIntent

    /** The replacement price changed. */
    data class Replacement(val value: String) : LibraryHomeIntent

    /** Declare it lost. */
    data object ConfirmLost : LibraryHomeIntent

    /** Close return / declare-lost without a result. */
    data object CloseReturn : LibraryHomeIntent

    // --- library settings -------------------------------------------------

    /** Open the library settings editor. */
    data object OpenSettings : LibraryHomeIntent

    /** A policy draft changed. */
    data class EditSettings(val draft: SettingsDraft) : LibraryHomeIntent

    /** Save the policy. */
    data object SaveSettings : LibraryHomeIntent

    /** Close the editor without saving. */
    data object CloseSettings : LibraryHomeIntent
}
