/*
 * User actions for the bank account list screen: reload, pick an account to delete, then confirm
 * or dismiss that choice.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BankAccount

sealed interface BankAccountsIntent : UiIntent {
    data object Load : BankAccountsIntent
    data class DeleteClicked(val account: BankAccount) : BankAccountsIntent
    data object DeleteConfirmed : BankAccountsIntent
    data object DeleteDismissed : BankAccountsIntent
}
