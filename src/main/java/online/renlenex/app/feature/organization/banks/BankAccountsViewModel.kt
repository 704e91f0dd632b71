/*
 * Turns bank account intents into state changes, reading and deleting accounts through the
 * organization repository. Loading runs once on creation and again on each bankAccountsChanged
 * event. Deletion takes two steps: DeleteClicked only stores the target, and DeleteConfirmed acts
 * on it.
 */
package online.renlenex.app.feature.organization.banks

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.OrganizationRepository

class BankAccountsViewModel(
    private val organizationRepository: OrganizationRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<BankAccountsState, BankAccountsIntent, BankAccountsEffect>(BankAccountsState()) {

    init {
        load()
        // Reload whenever bank accounts are reported as changed.
        viewModelScope.launch { dataChanges.bankAccountsChanged.collect { load() } }
    }

    override fun onIntent(intent: BankAccountsIntent) {
        when (intent) {
            BankAccountsIntent.Load -> load()
            is BankAccountsIntent.DeleteClicked -> setState { it.copy(confirmDelete = intent.account, actionError = null) }
            BankAccountsIntent.DeleteDismissed -> setState { it.copy(confirmDelete = null) }
            BankAccountsIntent.DeleteConfirmed -> confirmDelete()
        }
    }

    /**
     * Sets isLoading before launching the request; on failure the previous accounts list stays and
     * only loadError is set.
     */
    fun load() {
        setState { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = organizationRepository.bankAccounts()) {
                is AppResult.Success -> setState { it.copy(isLoading = false, accounts = result.data) }
                is AppResult.Failure -> setState { it.copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun confirmDelete() {
        // With no pending confirmation there is nothing to delete, so a DeleteConfirmed arriving
        // after DeleteDismissed is ignored.
        val target = currentState.confirmDelete ?: return
        // Stops a repeated confirmation from starting a second delete while one is still running.
        if (currentState.isDeleting) return
        setState { it.copy(isDeleting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = organizationRepository.deleteBankAccount(target.id)) {
                is AppResult.Success -> setState {
                    // Removes the account from the local list by id, so this path needs no further
                    // repository read.
                    it.copy(
                        isDeleting = false,
                        accounts = it.accounts.filterNot { b -> b.id == target.id },
                        confirmDelete = null,
                    )
                }
                is AppResult.Failure -> setState {
                    // Both outcomes clear confirmDelete, so the request ends, and the failure is
                    // reported through actionError.
                    it.copy(isDeleting = false, confirmDelete = null, actionError = result.error.message)
                }
            }
        }
    }
}
