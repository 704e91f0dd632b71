/*
 * Holds the immutable state of a library catalogue screen as a UiState: the list's filters and
 * results, a selected book's detail and busy flags, and the fields of an add-book draft.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary

/**
 * Defaults have loading true and every detail and add-book field null or false, so a new state
 * shows the list loading with no book selected.
 */
data class LibraryCatalogueState(
    val loading: Boolean = true,
    val query: String = "",
    val availableOnly: Boolean = false,
    val books: List<LibraryBookSummary> = emptyList(),
    val total: Long = 0,
    val errorMessage: String? = null,

    // Book detail.
    val selectedId: Long? = null,
    val book: LibraryBook? = null,
    val bookLoading: Boolean = false,
    val busy: Boolean = false,
    val confirmDelete: Boolean = false,

    // Add book.
    val add: AddBookDraft? = null,
    val addCopies: String? = null,
    val nextAccession: Long? = null,
) : UiState
