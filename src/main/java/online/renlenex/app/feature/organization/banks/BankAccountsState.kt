/*
 * Immutable screen state for the bank account list; confirmDelete holds the account awaiting
 * confirmation, and actionError reports delete failures apart from loadError.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BankAccount

data class BankAccountsState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val accounts: List<BankAccount> = emptyList(),
    val confirmDelete: BankAccount? = null,
    val isDeleting: Boolean = false,
    val actionError: String? = null,
) : UiState
