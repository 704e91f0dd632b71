package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.LibraryBorrowerLoans

/** Library MVI state for the borrower's own loans. */
data class MyBooksState(
    val loading: Boolean = true,
    val loans: LibraryBorrowerLoans? = null,
    val errorMessage: String? = null,
) : UiState
