/*
 * Loads an organization and its campuses together and exposes them as OrgDetailState. A Load is
 * sent when the view model is created, and again each time DataChanges reports that the
 * organization changed. Both repository calls start in parallel. The organization result decides
 * success or failure, and the branches result is applied only after the organization loads.
 */
package online.renlenex.app.feature.organization.detail

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.OrganizationRepository

class OrgDetailViewModel(
    private val organizationRepository: OrganizationRepository,
    private val campusRepository: CampusRepository,
    dataChanges: DataChanges,
) : MviViewModel<OrgDetailState, OrgDetailIntent, OrgDetailEffect>(OrgDetailState()) {

    init {
        onIntent(OrgDetailIntent.Load)
        viewModelScope.launch {
            // Each emission triggers a full reload, and collecting in viewModelScope ties this to
            // the view model's lifetime.
            dataChanges.organizationChanged.collect { onIntent(OrgDetailIntent.Load) }
        }
    }

    override fun onIntent(intent: OrgDetailIntent) {
        when (intent) {
            OrgDetailIntent.Load -> load()
        }
    }

    private fun load() {
        // Clears old errors but keeps the previous organization and branches, so earlier data
        // stays on screen while reloading.
        setState { copy(isLoading = true, errorMessage = null, branchesError = null) }
        viewModelScope.launch {
            // Both requests start at once, so the branches call runs even if the organization call
            // fails.
            val org = async { organizationRepository.get() }
            val branches = async { campusRepository.list() }

            when (val orgResult = org.await()) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        organization = orgResult.data,
                        activeCampusId = campusRepository.activeCampusId(),
                    )
                }
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, errorMessage = orgResult.error.message) }
                    // Without the organization the branches result is not used.
                    return@launch
                }
            }

            // A branch failure sets only branchesError and leaves the loaded organization shown.
            when (val children = branches.await()) {
                is AppResult.Success -> setState { copy(branches = children.data) }
                is AppResult.Failure -> setState { copy(branchesError = children.error.message) }
            }
        }
    }
}
