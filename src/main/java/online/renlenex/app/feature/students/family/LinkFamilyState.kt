/*
 * Immutable screen state for the guardian picker; the view model replaces it through copy() at
 * each search or link step.
 */
package online.renlenex.app.feature.students.family

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.GuardianSearchResult

data class LinkFamilyState(
    val search: String = "",
    val isSearching: Boolean = false,
    val results: List<GuardianSearchResult> = emptyList(),
    /** Guardian id currently being linked. */
    val linkingId: Long? = null,
    val errorMessage: String? = null,
) : UiState
