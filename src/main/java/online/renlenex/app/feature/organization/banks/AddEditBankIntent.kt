/*
 * Lists the user actions on the add/edit bank form. Each field-change intent carries that field's
 * whole new text, not a single keystroke. Submit carries no values of its own, so whatever handles
 * it must take the form values from elsewhere.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiIntent

sealed interface AddEditBankIntent : UiIntent {
    data class BankNameChanged(val value: String) : AddEditBankIntent
    data class AccountNumberChanged(val value: String) : AddEditBankIntent
    data class BranchAddressChanged(val value: String) : AddEditBankIntent
    data class LogoUrlChanged(val value: String) : AddEditBankIntent
    data class InstructionsChanged(val value: String) : AddEditBankIntent
    data class UpiVpaChanged(val value: String) : AddEditBankIntent
    data object Submit : AddEditBankIntent
}
