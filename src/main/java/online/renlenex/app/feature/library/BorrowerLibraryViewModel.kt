package online.renlenex.app.feature.library

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.mvi.UiEffect
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.repository.LibraryRepository

/** A student's or employee's borrow/issue history, read live (re-fetched on `libraryChanged`). */
class BorrowerLibraryViewModel(
    private val type: BorrowerType,
    private val id: Long,
    private val library: LibraryRepository,
    dataChanges: DataChanges,
) : MviViewModel<BorrowerLibraryState, BorrowerLibraryIntent, UiEffect>(
    BorrowerLibraryState(),
) {

    init {
        // Initial fetch; updates from libraryChanged only cover edits made after this point.
        load()
        // Collects for the view model's lifetime, so every library change triggers another full
        // reload.
        viewModelScope.launch { dataChanges.libraryChanged.collect { load() } }
    }

    override fun onIntent(intent: BorrowerLibraryIntent) {
        when (intent) {
            BorrowerLibraryIntent.Load -> load()
        }
    }

    private var loadJob: Job? = null

    /**
     * Each call cancels any load still running and launches its own coroutine, so only the most
     * recent load sets state.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Any type other than STUDENT is read as an employee.
            val result = if (type == BorrowerType.STUDENT) library.studentLoans(id) else library.employeeLoans(id)
            when (result) {
                is AppResult.Success -> setState { copy(loading = false, loans = result.data, failed = false) }
                // Previously loaded loans stay visible on failure.
                is AppResult.Failure -> setState { copy(loading = false, failed = true) }
            }
        }
    }
}
