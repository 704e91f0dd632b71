/*
 * Holds the organization detail screen state; the defaults show loading until the first load
 * finishes.
 */
package online.renlenex.app.feature.organization.detail

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.domain.model.Organization

/**
 * branchesError is separate from errorMessage, so a failed branch list leaves the organization
 * visible.
 */
data class OrgDetailState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val organization: Organization? = null,
    val branches: List<Campus> = emptyList(),
    val branchesError: String? = null,
    val activeCampusId: Long? = null,
) : UiState
