/*
 * Holds one immutable snapshot of the add/edit bank form. Text fields start as empty strings, and
 * the nullable error fields stay null until a message is set.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiState

/**
 * Only bank name, account number and UPI VPA have their own error fields; loadError and
 * errorMessage are separate form-level messages.
 */
data class AddEditBankState(
    val isEdit: Boolean = false,
    val isLoading: Boolean = false,
    val loadError: String? = null,
    val bankName: String = "",
    val accountNumber: String = "",
    val branchAddress: String = "",
    val logoUrl: String = "",
    val instructions: String = "",
    val upiVpa: String = "",
    val bankNameError: String? = null,
    val accountNumberError: String? = null,
    val upiVpaError: String? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
) : UiState
