/*
 * Holds one immutable snapshot of the branch list screen: the loaded campuses, the active campus,
 * organization and user details, and the fields and validation errors of the create-branch dialog.
 */
package online.renlenex.app.feature.branch

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Campus

/**
 * Starts with loading true so the first render shows loading rather than an empty list.
 */
data class BranchListState(
    val loading: Boolean = true,
    val branches: List<Campus> = emptyList(),
    val error: String? = null,
    val switching: Boolean = false,
    val activeCampusId: Long? = null,
    val organizationName: String? = null,
    val organizationLogoUrl: String? = null,
    val userEmail: String? = null,
    val openingId: Long? = null,

    // Create-branch dialog state
    val showCreate: Boolean = false,
    val isCreating: Boolean = false,
    val newName: String = "",
    val newCode: String = "",
    val newAddress: String = "",
    val nameError: String? = null,
    val codeError: String? = null,
    val formError: String? = null,
) : UiState {
    /**
     * True only after loading ends with no branches and no error; for example, loading false, an
     * empty list and error "x" gives false, so a failure is not treated as an empty list.
     */
    val isEmpty: Boolean get() = !loading && branches.isEmpty() && error == null
}
