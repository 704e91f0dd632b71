/*
 * Drives the charge-item screen by turning intents into state changes and repository calls. Field
 * edits change only the nullable form in state, and a non-null form means the editor is open.
 * Load, FormSubmit and Delete start coroutines in viewModelScope that call FeeRepository and fold
 * each AppResult back into state. A successful save closes the form and reloads the list.
 */
package online.renlenex.app.feature.fees.charges

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeItem
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FeeRepository

/**
 * The campus charge-item catalogue: lists, creates, edits and deletes charge items.
 * For a super admin the calls are scoped to the active campus.
 */
class ChargeItemsViewModel(
    private val feeRepository: FeeRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
) : MviViewModel<ChargeItemsState, ChargeItemsIntent, ChargeItemsEffect>(ChargeItemsState()) {

    /**
     * Loading starts as soon as the view model is built, so the first state the screen sees
     * already has isLoading set.
     */
    init { onIntent(ChargeItemsIntent.Load) }

    /** Super admins act on their active campus; everyone else passes no campus id. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    override fun onIntent(intent: ChargeItemsIntent) {
        when (intent) {
            ChargeItemsIntent.Load -> load()
            // A fresh form has no id, which makes submit create a new item instead of updating
            // one.
            ChargeItemsIntent.AddClicked -> setState { copy(form = ChargeItemForm()) }
            is ChargeItemsIntent.EditClicked -> setState {
                // The id is kept so submit updates this item, and a null defaultAmount becomes an
                // empty string, which submit turns back into null.
                copy(
                    form = ChargeItemForm(
                        id = intent.item.id,
                        name = intent.item.name,
                        amount = intent.item.defaultAmount ?: "",
                        active = intent.item.active,
                    ),
                )
            }
            is ChargeItemsIntent.NameChanged ->
                setState { copy(form = form?.copy(name = intent.value, error = null)) }
            is ChargeItemsIntent.AmountChanged ->
                setState { copy(form = form?.copy(amount = intent.value, error = null)) }
            is ChargeItemsIntent.ActiveChanged ->
                setState { copy(form = form?.copy(active = intent.value)) }
            ChargeItemsIntent.FormSubmit -> submit()
            ChargeItemsIntent.FormDismissed -> setState { copy(form = null) }
            is ChargeItemsIntent.Delete -> delete(intent.id)
        }
    }

    private fun load() {
        // Any earlier loadError is cleared, including one left by a failed delete, so a retry
        // starts clean.
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // Inactive items are included, so an item saved with active off stays in the list
            // after the reload.
            when (val r = feeRepository.chargeItems(campusId(), activeOnly = false)) {
                is AppResult.Success -> setState {
                    copy(isLoading = false, items = r.data)
                }
                is AppResult.Failure -> setState {
                    copy(isLoading = false, loadError = r.error.message)
                }
            }
        }
    }

    private fun submit() {
        val form = currentState.form ?: return
        // While a save is pending, further submits are ignored, which prevents duplicate creates
        // from repeated taps.
        if (form.isSubmitting) return
        val name = form.name.trim()
        if (name.isBlank()) {
            setState { copy(form = form.copy(error = "Give the item a name, e.g. Uniform")) }
            return
        }
        val amount = form.amount.trim().ifBlank { null }
        // For example, "abc" parses to null, is treated as -1.0 and rejected, "-5" is also
        // rejected, and "0" or "12.50" pass and are sent as the trimmed string.
        if (amount != null && (amount.toDoubleOrNull() ?: -1.0) < 0.0) {
            setState { copy(form = form.copy(error = "Enter a valid amount, or leave it blank")) }
            return
        }
        setState { copy(form = form.copy(isSubmitting = true, error = null)) }
        val payload = NewChargeItem(name = name, defaultAmount = amount, active = form.active)
        viewModelScope.launch {
            // The form captured before launch decides create or update, so edits made during the
            // request do not change what is sent.
            val result = if (form.id == null) feeRepository.createChargeItem(campusId(), payload)
                         else feeRepository.updateChargeItem(form.id, payload)
            when (result) {
                is AppResult.Success -> {
                    setState { copy(form = null) }
                    load() // the form closes and the list reloads
                }
                is AppResult.Failure -> setState {
                    // The form is rebuilt from the snapshot taken at submit time with isSubmitting
                    // cleared, so the user can correct it and submit again.
                    copy(form = form.copy(isSubmitting = false, error = result.error.message))
                }
            }
        }
    }

    private fun delete(id: Long) {
        viewModelScope.launch {
            // On success the item is removed locally without a reload, and a failure is shown
            // through the same loadError field that load uses.
            when (val r = feeRepository.deleteChargeItem(id)) {
                is AppResult.Success -> setState { copy(items = items.filterNot { item -> item.id == id }) }
                is AppResult.Failure -> setState { copy(loadError = r.error.message) }
            }
        }
    }
}
