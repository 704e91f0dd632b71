/*
 * Immutable state for the account deletion screen: isLoading starts true, and the other fields
 * change only through copies made by the view model.
 */
package online.renlenex.app.feature.auth.delete

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AccountDeletionInfo

data class DeleteAccountState(
    val isLoading: Boolean = true,
    val info: AccountDeletionInfo? = null,
    val loadError: String? = null,
    val password: String = "",
    val passwordError: String? = null,
    val errorMessage: String? = null,
    val confirming: Boolean = false,
    val isDeleting: Boolean = false,
) : UiState
