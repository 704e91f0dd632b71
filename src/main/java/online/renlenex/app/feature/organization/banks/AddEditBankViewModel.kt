/*
 * Drives the form for creating or editing a bank account. A positive bankId starts the form in
 * edit mode with loading on, and init then prefills the fields from the repository. Field intents
 * copy the value into state and clear that field's errors. Submit checks the fields locally, trims
 * them into a BankAccountInput and calls update or create. On success it notifies DataChanges and
 * emits Saved; server validation errors are mapped back onto the matching fields.
 */
package online.renlenex.app.feature.organization.banks

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BankAccountInput
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.OrganizationRepository

class AddEditBankViewModel(
    private val bankId: Long?,
    private val organizationRepository: OrganizationRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<AddEditBankState, AddEditBankIntent, AddEditBankEffect>(
    AddEditBankState(
        isEdit = bankId != null && bankId > 0,
        isLoading = bankId != null && bankId > 0,
    ),
) {

    init {
        if (currentState.isEdit) loadExisting()
    }

    override fun onIntent(intent: AddEditBankIntent) {
        when (intent) {
            is AddEditBankIntent.BankNameChanged ->
                setState { copy(bankName = intent.value, bankNameError = null, errorMessage = null) }
            is AddEditBankIntent.AccountNumberChanged ->
                setState { copy(accountNumber = intent.value, accountNumberError = null, errorMessage = null) }
            is AddEditBankIntent.BranchAddressChanged -> setState { copy(branchAddress = intent.value) }
            is AddEditBankIntent.LogoUrlChanged -> setState { copy(logoUrl = intent.value) }
            is AddEditBankIntent.InstructionsChanged -> setState { copy(instructions = intent.value) }
            is AddEditBankIntent.UpiVpaChanged ->
                setState { copy(upiVpa = intent.value, upiVpaError = null, errorMessage = null) }
            AddEditBankIntent.Submit -> submit()
        }
    }

    private fun loadExisting() {
        val id = bankId ?: return
        viewModelScope.launch {
            when (val result = organizationRepository.bankAccounts()) {
                is AppResult.Success -> {
                    // The account is picked out of the whole list, so an id that is absent gives
                    // "Bank account not found" instead of a Failure.
                    val account = result.data.find { it.id == id }
                    if (account == null) {
                        setState { copy(isLoading = false, loadError = "Bank account not found") }
                    } else {
                        setState {
                            copy(
                                isLoading = false,
                                bankName = account.bankName,
                                accountNumber = account.accountNumber,
                                branchAddress = account.branchAddress.orEmpty(),
                                logoUrl = account.logoUrl.orEmpty(),
                                instructions = account.instructions.orEmpty(),
                                upiVpa = account.upiVpa.orEmpty(),
                            )
                        }
                    }
                }
                is AppResult.Failure ->
                    setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun submit() {
        val state = currentState
        // Ignores Submit while a save is still in flight, so a double tap sends only one request.
        if (state.isSubmitting) return

        val bankNameError = if (state.bankName.isBlank()) "Bank name is required" else null
        val accountNumberError = if (state.accountNumber.isBlank()) "Account number is required" else null
        val vpa = state.upiVpa.trim()
        // A blank UPI id is allowed; "school@okicici" passes, but "school@1bank" fails because the
        // provider part must start with a letter.
        val upiVpaError = if (vpa.isNotEmpty() && !VPA_PATTERN.matches(vpa)) {
            "Enter a valid UPI id, e.g. school@okicici"
        } else {
            null
        }

        // All three errors are written together, so an error still showing for a field that is now
        // valid is reset to null.
        if (bankNameError != null || accountNumberError != null || upiVpaError != null) {
            setState {
                copy(
                    bankNameError = bankNameError,
                    accountNumberError = accountNumberError,
                    upiVpaError = upiVpaError,
                )
            }
            return
        }

        setState { copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // Reads the snapshot taken when Submit began, so edits made while the request runs are
            // not sent.
            val input = BankAccountInput(
                bankName = state.bankName.trim(),
                accountNumber = state.accountNumber.trim(),
                branchAddress = state.branchAddress.trim().ifBlank { null },
                logoUrl = state.logoUrl.trim().ifBlank { null },
                instructions = state.instructions.trim().ifBlank { null },
                upiVpa = vpa.ifBlank { null },
            )
            // Checking bankId against null lets it be passed as a non-null Long.
            val result = if (state.isEdit && bankId != null) {
                organizationRepository.updateBankAccount(bankId, input)
            } else {
                organizationRepository.createBankAccount(input)
            }
            when (result) {
                is AppResult.Success -> {
                    setState { copy(isSubmitting = false) }
                    // Other screens are told the list changed before Saved lets this screen close.
                    dataChanges.notifyBankAccountsChanged()
                    sendEffect(AddEditBankEffect.Saved)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private fun handleError(error: DomainError) {
        if (error is DomainError.Validation) {
            setState {
                copy(
                    isSubmitting = false,
                    bankNameError = error.fieldErrors["bankName"] ?: bankNameError,
                    accountNumberError = error.fieldErrors["accountNumber"] ?: accountNumberError,
                    upiVpaError = error.fieldErrors["upiVpa"] ?: upiVpaError,
                    errorMessage = if (error.fieldErrors.isEmpty()) error.message else null,
                )
            }
        } else {
            setState { copy(isSubmitting = false, errorMessage = error.message) }
        }
    }

    private companion object {
        // UPI virtual payment address: handle@provider
        val VPA_PATTERN = Regex("""^[A-Za-z0-9._-]+@[A-Za-z][A-Za-z0-9.]*$""")
    }
}
