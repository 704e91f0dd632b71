/*
 * Defines the actions the branch list handles: loading, opening a campus, signing out, and a
 * create form driven by opening, dismissing, per-field edits and submit.
 */
package online.renlenex.app.feature.branch

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.Campus

/** User/system actions on the branch list. */
sealed interface BranchListIntent : UiIntent {
    data object Load : BranchListIntent
    /**
     * Carries the whole Campus, while the matching effect keeps only its id.
     */
    data class Open(val campus: Campus) : BranchListIntent
    data object SignOut : BranchListIntent

    data object OpenCreate : BranchListIntent
    data object DismissCreate : BranchListIntent
    data class NameChanged(val value: String) : BranchListIntent
    data class CodeChanged(val value: String) : BranchListIntent
    data class AddressChanged(val value: String) : BranchListIntent
    data object SubmitCreate : BranchListIntent
}
