/*
 * Runs a branch picker screen that loads the campuses, opens a lone branch by itself unless the
 * user is switching, and offers sign-out and an inline create form. Each intent goes through
 * onIntent, which updates state with setState or sends a one-off navigation effect with
 * sendEffect. The initial state is built from the active campus id and the current user. Choosing
 * or creating a branch stores it as the active campus before BranchSelected is sent.
 */
package online.renlenex.app.feature.branch

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.OrganizationRepository

/**
 * switching is true when an active campus already exists, and it turns off the single-branch
 * auto-open in load.
 */
class BranchListViewModel(
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val organizationRepository: OrganizationRepository,
) : MviViewModel<BranchListState, BranchListIntent, BranchListEffect>(
    BranchListState(
        switching = campusRepository.activeCampusId() != null,
        activeCampusId = campusRepository.activeCampusId(),
        userEmail = authRepository.currentUser()?.email,
    ),
) {

    /**
     * Both loads run as separate viewModelScope coroutines, so they may finish in either order;
     * each writes its own state fields.
     */
    init {
        onIntent(BranchListIntent.Load)
        loadOrganizationName()
    }

    override fun onIntent(intent: BranchListIntent) {
        when (intent) {
            BranchListIntent.Load -> load()
            is BranchListIntent.Open -> open(intent.campus)
            BranchListIntent.SignOut -> signOut()
            BranchListIntent.OpenCreate -> setState {
                // Every form field and error is reset here, so a reopened form always starts
                // empty.
                copy(showCreate = true, newName = "", newCode = "", newAddress = "", nameError = null, codeError = null, formError = null)
            }
            // Typed values stay in state after dismissal until the next OpenCreate clears them.
            BranchListIntent.DismissCreate -> setState { copy(showCreate = false) }
            is BranchListIntent.NameChanged -> setState { copy(newName = intent.value, nameError = null, formError = null) }
            is BranchListIntent.CodeChanged -> setState { copy(newCode = intent.value, codeError = null, formError = null) }
            is BranchListIntent.AddressChanged -> setState { copy(newAddress = intent.value) }
            BranchListIntent.SubmitCreate -> submitCreate()
        }
    }

    private fun load() {
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = campusRepository.list()) {
                is AppResult.Success -> {
                    // singleOrNull returns null for both an empty list and a list of two or more,
                    // so zero branches shows the empty list rather than opening anything.
                    val only = result.data.singleOrNull()
                    // On first login with a single branch, open it directly instead of
                    // showing the list; when switching, the list is always shown.
                    if (only != null && !currentState.switching) {
                        open(only)
                    } else {
                        setState { copy(loading = false, branches = result.data) }
                    }
                }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    // Organization name and logo are optional; a failure leaves the state unchanged.
    private fun loadOrganizationName() {
        viewModelScope.launch {
            (organizationRepository.get() as? AppResult.Success)?.let { result ->
                setState {
                    copy(
                        organizationName = result.data.name,
                        organizationLogoUrl = result.data.logoUrl?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }
    }

    private fun open(campus: Campus) {
        // Ignore further selections while one is already in progress.
        if (currentState.openingId != null) return
        // openingId is cleared once the selection has been sent, so later Opens,
        // including the single-branch auto-open, are handled.
        setState { copy(openingId = campus.id) }
        // The campus is stored as active before BranchSelected is emitted, in the same order
        // submitCreate uses.
        campusRepository.setActiveCampus(campus)
        sendEffect(BranchListEffect.BranchSelected(campus.id))
        setState { copy(openingId = null) }
    }

    private fun signOut() {
        viewModelScope.launch {
            // SignedOut is sent only after logout returns, and the logout result is not inspected.
            authRepository.logout()
            sendEffect(BranchListEffect.SignedOut)
        }
    }

    private fun submitCreate() {
        val s = currentState
        // This stops a second submit while a create request is still running.
        if (s.isCreating) return
        val name = s.newName.trim()
        val code = s.newCode.trim()

        // Checks run on the trimmed text, so "  " counts as blank. Both errors are set in one
        // update, so the user sees them together.
        val nameError = if (name.isBlank()) "Name is required" else null
        val codeError = if (code.isBlank()) "Code is required" else null
        if (nameError != null || codeError != null) {
            setState { copy(nameError = nameError, codeError = codeError) }
            return
        }
        setState { copy(isCreating = true, formError = null) }
        viewModelScope.launch {
            // The address is optional: a blank address is sent as null. It is read from s, the
            // snapshot taken when submitCreate started.
            val address = s.newAddress.trim().ifBlank { null }
            when (val result = campusRepository.create(name, code, address)) {
                is AppResult.Success -> {
                    // Select the new branch and open it straight away.
                    campusRepository.setActiveCampus(result.data)
                    // The new campus is added to the current list locally instead of reloading it.
                    setState { copy(showCreate = false, isCreating = false, branches = branches + result.data) }
                    sendEffect(BranchListEffect.BranchSelected(result.data.id))
                }
                is AppResult.Failure -> handleCreateError(result.error)
            }
        }
    }

    /**
     * For Validation, each field takes its entry from fieldErrors, and formError is shown only
     * when that map is empty. For example, fieldErrors {"code": "taken"} gives codeError "taken",
     * nameError null and formError null. Any other error goes to formError.
     */
    private fun handleCreateError(error: DomainError) {
        when (error) {
            is DomainError.Validation -> setState {
                copy(
                    isCreating = false,
                    nameError = error.fieldErrors["name"],
                    codeError = error.fieldErrors["code"],
                    formError = error.message.takeIf { error.fieldErrors.isEmpty() },
                )
            }
            else -> setState { copy(isCreating = false, formError = error.message) }
        }
    }
}
