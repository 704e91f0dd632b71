/*
 * Drives the payroll home screen as a state machine whose state changes only through setState. On
 * construction, on Refresh and on every payrollChanged signal, reload fetches the overview and the
 * run history for one campus scope. Preparing a month creates a run and sends an OpenRun effect
 * with the new run's id. A components sheet lists pay components and lets the user add, toggle or
 * delete them, with one action in flight at a time and a fresh list fetched after each success.
 */
package online.renlenex.app.feature.payroll

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.PayrollRepository

/** MVI for Payroll home: overview + the period-run history + new-run composer. */
class PayrollHomeViewModel(
    private val payrollRepository: PayrollRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<PayrollHomeState, PayrollHomeIntent, PayrollHomeEffect>(PayrollHomeState()) {

    init {
        // This is computed once at construction, so a later permission change is not picked up;
        // with no signed-in user it is false.
        setState { copy(canManage = authRepository.currentUser()?.can("MANAGE_PAYROLL") ?: false) }
        reload()
        // Reload whenever payroll data changes.
        viewModelScope.launch { dataChanges.payrollChanged.collect { reload() } }
    }

    override fun onIntent(intent: PayrollHomeIntent) {
        when (intent) {
            PayrollHomeIntent.Refresh -> reload()
            PayrollHomeIntent.OpenPickMonth -> setState { copy(pickMonthOpen = true) }
            PayrollHomeIntent.ClosePickMonth -> setState { copy(pickMonthOpen = false) }
            is PayrollHomeIntent.Prepare -> prepare(intent.month)

            // Missing-staff preview sheet
            PayrollHomeIntent.ShowMissing -> setState { copy(missingOpen = true) }
            PayrollHomeIntent.HideMissing -> setState { copy(missingOpen = false) }

            // Pay-components sheet
            PayrollHomeIntent.OpenComponents -> { setState { copy(componentsOpen = true, componentError = null) }; loadComponents() }
            // Closing discards the typed name and any error but keeps the chosen kind and the
            // loaded list.
            PayrollHomeIntent.CloseComponents -> setState { copy(componentsOpen = false, newComponentName = "", componentError = null) }
            is PayrollHomeIntent.NewComponentName -> setState { copy(newComponentName = intent.value, componentError = null) }
            is PayrollHomeIntent.NewComponentKind -> setState { copy(newComponentKind = intent.kind) }
            PayrollHomeIntent.AddComponent -> addComponent()
            is PayrollHomeIntent.SetComponentActive ->
                componentAction { payrollRepository.updateComponent(intent.id, active = intent.active) }
            is PayrollHomeIntent.DeleteComponent ->
                componentAction { payrollRepository.deleteComponent(intent.id) }
        }
    }

    /**
     * The overview and run requests run concurrently, and state changes only after both have
     * finished.
     */
    fun reload() {
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            val campusId = campusId()
            val overviewResult = async { payrollRepository.overview(campusId) }
            val runsResult = async { payrollRepository.runs(campusId) }
            val overview = overviewResult.await()
            val runs = runsResult.await()
            // Both must succeed; if only one does, its data is dropped and the previous overview
            // and runs stay in state.
            if (overview is AppResult.Success && runs is AppResult.Success) {
                setState { copy(loading = false, overview = overview.data, runs = runs.data) }
            } else {
                // If both fail, the overview's error is shown; a failure without a message falls
                // back to the generic text.
                val failed = (overview as? AppResult.Failure) ?: (runs as? AppResult.Failure)
                setState { copy(loading = false, errorMessage = failed?.error?.message ?: "Couldn't load payroll") }
            }
        }
    }

    /** Prepares the month's run, then opens it. */
    private fun prepare(month: String) {
        // A second prepare while one is in flight is ignored, which stops duplicate runs from
        // repeated taps.
        if (currentState.preparing) return
        setState { copy(preparing = true, pickMonthOpen = false) }
        viewModelScope.launch {
            when (val result = payrollRepository.createRun(month, campusId())) {
                is AppResult.Success -> {
                    setState { copy(preparing = false) }
                    // Other listeners are notified before navigation, so the run history can
                    // refresh behind the opened run.
                    dataChanges.notifyPayrollChanged()
                    sendEffect(PayrollHomeEffect.OpenRun(result.data.summary.id))
                }
                is AppResult.Failure -> {
                    setState { copy(preparing = false) }
                    // A failure without a message names the month through label, not the raw month
                    // string.
                    sendEffect(
                        PayrollHomeEffect.Error(
                            result.error.message ?: "Couldn't prepare ${PayrollHomeState.Companion.label(month)}",
                        ),
                    )
                }
            }
        }
    }

    // ---------- Pay-components maintenance ----------

    private fun loadComponents() {
        setState { copy(componentsLoading = true) }
        viewModelScope.launch {
            // On failure the previously loaded components stay visible next to the error.
            when (val result = payrollRepository.components(campusId())) {
                is AppResult.Success -> setState { copy(components = result.data, componentsLoading = false) }
                is AppResult.Failure -> setState { copy(componentsLoading = false, componentError = result.error.message) }
            }
        }
    }

    private fun addComponent() {
        // A name of only spaces trims to empty and is rejected here, so it never reaches the
        // repository; the trimmed name is what gets sent.
        val name = currentState.newComponentName.trim()
        if (name.isEmpty()) {
            setState { copy(componentError = "Give it a name") }; return
        }
        componentAction(clearName = true) {
            // The kind is read from the state current when the coroutine runs the block.
            payrollRepository.createComponent(name, currentState.newComponentKind, campusId())
        }
    }

    /** Runs a component action then reloads the list (busy-guarded). */
    private fun componentAction(clearName: Boolean = false, block: suspend () -> AppResult<*>) {
        // While one action is busy, any further add, toggle or delete is dropped without an error.
        if (currentState.componentBusy) return
        setState { copy(componentBusy = true, componentError = null) }
        viewModelScope.launch {
            when (val result = block()) {
                is AppResult.Success -> {
                    // The name is cleared only on success, so a failed add keeps the text for a
                    // retry.
                    setState { copy(componentBusy = false, newComponentName = if (clearName) "" else newComponentName) }
                    // The list is fetched again instead of patched locally, so it reflects what
                    // the repository now holds.
                    loadComponents()
                }
                is AppResult.Failure -> setState { copy(componentBusy = false, componentError = result.error.message) }
            }
        }
    }

    /** Active campus for super-admins; null otherwise. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
}
