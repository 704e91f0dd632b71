/*
 * UI state for loaded loans, the chosen filter, and loading, printing and error flags; it starts
 * loading with no loans and the ALL filter.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.LibraryLoan

data class LibraryOverdueState(
    val loading: Boolean = true,
    val loans: List<LibraryLoan> = emptyList(),
    val filter: OverdueFilter = OverdueFilter.ALL,
    val errorMessage: String? = null,
    val printing: Boolean = false,
) : UiState {
    /**
     * Recomputed on every read; STUDENTS and STAFF keep only loans whose borrower type matches.
     */
    val visible: List<LibraryLoan>
        get() = when (filter) {
            OverdueFilter.ALL -> loans
            OverdueFilter.STUDENTS -> loans.filter { it.borrower.type == BorrowerType.STUDENT }
            OverdueFilter.STAFF -> loans.filter { it.borrower.type == BorrowerType.STAFF }
        }
}
