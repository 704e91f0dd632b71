/*
 * Starts loading with no loans; failed can be true while previously loaded loans remain set.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.LibraryBorrowerLoans

data class BorrowerLibraryState(
    val loading: Boolean = true,
    val loans: LibraryBorrowerLoans? = null,
    val failed: Boolean = false,
) : UiState
