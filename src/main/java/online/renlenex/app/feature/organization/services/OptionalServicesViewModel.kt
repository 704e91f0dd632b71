/*
 * Drives the optional services screen. It keeps one state holding the service list, the pending
 * new-service name and an optional tier form, and maps each intent either to a direct state edit
 * or to a repository call. Each repository call runs in viewModelScope and, on success, patches
 * the local list in place instead of reloading it. Failures put their message in error, except the
 * initial load, which uses loadError.
 */
package online.renlenex.app.feature.organization.services

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FeeRepository

class OptionalServicesViewModel(
    private val feeRepository: FeeRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
) : MviViewModel<OptionalServicesState, OptionalServicesIntent, OptionalServicesEffect>(
    OptionalServicesState(),
) {

    /**
     * Runs during construction, so the list is requested once per view model instance without
     * waiting for the screen to send Load.
     */
    init { onIntent(OptionalServicesIntent.Load) }

    override fun onIntent(intent: OptionalServicesIntent) {
        when (intent) {
            OptionalServicesIntent.Load -> load()
            is OptionalServicesIntent.AddServiceNameChanged ->
                setState { copy(addServiceName = intent.value, error = null) }
            OptionalServicesIntent.AddServiceSubmit -> addService()
            is OptionalServicesIntent.DeleteService -> deleteService(intent.id)
            is OptionalServicesIntent.AddTierClicked ->
                setState { copy(tierForm = TierForm(serviceId = intent.serviceId)) }
            is OptionalServicesIntent.TierLabelChanged ->
                setState { copy(tierForm = tierForm?.copy(label = intent.value), error = null) }
            is OptionalServicesIntent.TierAmountChanged ->
                setState { copy(tierForm = tierForm?.copy(amount = intent.value), error = null) }
            is OptionalServicesIntent.TierFrequencyChanged ->
                setState { copy(tierForm = tierForm?.copy(frequency = intent.value)) }
            OptionalServicesIntent.TierSubmit -> addTier()
            // Only clears the form. A tier request already running still finishes, and its failure
            // branch writes the captured form back.
            OptionalServicesIntent.TierDismissed -> setState { copy(tierForm = null) }
            is OptionalServicesIntent.DeleteTier -> deleteTier(intent.serviceId, intent.tierId)
        }
    }

    // Only super admins scope requests to the active campus.
    private fun campusId(): Long? =
        authRepository.currentUser()
            ?.takeIf { it.isSuperAdmin }
            ?.let { campusRepository.activeCampusId() }

    private fun load() {
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // campusId() is read when the request starts, so for a user who is not a super admin
            // the call gets null.
            when (val result = feeRepository.services(campusId())) {
                is AppResult.Success -> setState { copy(isLoading = false, services = result.data) }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun addService() {
        val name = currentState.addServiceName.trim()
        // The isAddingService flag blocks a second request while one is in flight. A name that is
        // blank after trimming, such as "  ", returns silently with no error message.
        if (name.isBlank() || currentState.isAddingService) return
        setState { copy(isAddingService = true, error = null) }
        viewModelScope.launch {
            when (val result = feeRepository.createService(campusId(), name)) {
                is AppResult.Success -> setState {
                    // The created service is appended to the end of the list. The name field is
                    // cleared only here, so on failure the typed text stays for a retry.
                    copy(
                        isAddingService = false,
                        services = services + result.data,
                        addServiceName = "",
                    )
                }
                is AppResult.Failure -> setState {
                    copy(isAddingService = false, error = result.error.message)
                }
            }
        }
    }

    private fun deleteService(id: Long) {
        viewModelScope.launch {
            // Nothing marks a delete as running, so each DeleteService intent sends its own
            // request.
            when (val result = feeRepository.deleteService(id)) {
                is AppResult.Success -> setState {
                    // The service is removed locally only after the server confirms. On failure
                    // the list stays and the message goes to error.
                    copy(services = services.filterNot { it.id == id })
                }
                is AppResult.Failure -> setState { copy(error = result.error.message) }
            }
        }
    }

    private fun addTier() {
        val form = currentState.tierForm ?: return
        if (form.isSubmitting) return
        // isBlank already treats whitespace-only input as blank. The amount stays a string and is
        // not parsed or range-checked here.
        if (form.label.isBlank() || form.amount.isBlank()) {
            setState { copy(error = "Give the tier a name and a fare") }; return
        }
        // The flag is set on the form snapshot taken above. The coroutine below uses that
        // snapshot, not later state, for its request and its result.
        setState { copy(tierForm = form.copy(isSubmitting = true), error = null) }
        viewModelScope.launch {
            when (val result = feeRepository.addServiceTier(
                serviceId = form.serviceId,
                label = form.label.trim(),
                amount = form.amount.trim(),
                billingFrequency = form.frequency,
            )) {
                is AppResult.Success -> setState {
                    copy(
                        tierForm = null,
                        services = services.map { svc ->
                            if (svc.id == form.serviceId) {
                                // The new tier is appended only to the service whose id matches.
                                // If no service matches, for example after it was deleted, the
                                // list comes back unchanged.
                                svc.copy(tiers = svc.tiers + result.data)
                            } else svc
                        },
                    )
                }
                is AppResult.Failure -> setState {
                    // Restores the pre-request snapshot with isSubmitting cleared, so the same
                    // label, amount and frequency are ready to resubmit.
                    copy(tierForm = form.copy(isSubmitting = false), error = result.error.message)
                }
            }
        }
    }

    private fun deleteTier(serviceId: Long, tierId: Long) {
        viewModelScope.launch {
            when (val result = feeRepository.deleteServiceTier(serviceId, tierId)) {
                is AppResult.Success -> setState {
                    copy(services = services.map { svc ->
                        if (svc.id == serviceId) {
                            // The tier is removed only from the matching service, and only after
                            // the server confirms. On failure all tiers stay.
                            svc.copy(tiers = svc.tiers.filterNot { it.id == tierId })
                        } else svc
                    })
                }
                is AppResult.Failure -> setState { copy(error = result.error.message) }
            }
        }
    }
}
