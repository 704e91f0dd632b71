/*
 * Loads the borrower's loans into MyBooksState, first on construction and again on each Refresh
 * intent, with both paths going through reload.
 */
package online.renlenex.app.feature.library

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.mvi.UiEffect
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.LibraryRepository

/** The borrower view: my loans, reload on demand. */
class MyBooksViewModel(private val library: LibraryRepository) : MviViewModel<MyBooksState, MyBooksIntent, UiEffect>(MyBooksState()) {

    init { reload() }

    override fun onIntent(intent: MyBooksIntent) = when (intent) {
        MyBooksIntent.Refresh -> reload()
    }

    fun reload() {
        // Clearing the error first means a retry after a failure does not show the old message
        // while loading.
        setState { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            // A failure leaves any previously loaded loans in state and uses a fixed message when
            // the error carries none.
            when (val r = library.myLoans()) {
                is AppResult.Success -> setState { it.copy(loading = false, loans = r.data) }
                is AppResult.Failure -> setState { it.copy(loading = false, errorMessage = r.error.message ?: "Couldn't load your books") }
            }
        }
    }
}
