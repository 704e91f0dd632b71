/*
 * Loads the overdue loans for a list screen, sorts them by days late and, on request, fetches a
 * printable document. Loading runs at construction, on each DataChanges.libraryChanged emission
 * and on Refresh. Each reload cancels the one before it, so only the latest response writes state.
 * Printing is guarded by the printing flag and reports its result through one-shot effects instead
 * of state. Both requests are scoped by campusId().
 */
package online.renlenex.app.feature.library

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.LibraryRepository

class LibraryOverdueViewModel(
    private val library: LibraryRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<LibraryOverdueState, LibraryOverdueIntent, LibraryOverdueEffect>(LibraryOverdueState()) {

    /** Holds the running reload so a newer one can cancel it. */
    private var loadJob: Job? = null

    /**
     * Loads once straight away, then reloads on every library-change signal for as long as
     * viewModelScope lives.
     */
    init {
        reload()
        viewModelScope.launch { dataChanges.libraryChanged.collect { reload() } }
    }

    override fun onIntent(intent: LibraryOverdueIntent) {
        when (intent) {
            LibraryOverdueIntent.Refresh -> reload()
            is LibraryOverdueIntent.Filter -> setState { copy(filter = intent.filter) }
            LibraryOverdueIntent.Print -> print()
        }
    }

    /**
     * Sets loading and clears the old error before the request starts. Cancelling the previous job
     * stops a slower, older response from overwriting a newer one.
     */
    fun reload() {
        setState { copy(loading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Asks for a single page of up to 200 loans with status "overdue". r.data.data is the
            // list inside that page.
            when (val r = library.loans(campusId = campusId(), status = "overdue", size = 200)) {
                is AppResult.Success -> setState {
                    copy(
                        loading = false,
                        // Most days late first.
                        loans = r.data.data.sortedByDescending { it.daysLate },
                    )
                }
                is AppResult.Failure -> setState { copy(loading = false, errorMessage = r.error.message ?: "Couldn't load the overdue list") }
            }
        }
    }

    private fun print() {
        // Ignores a repeated Print while one is still running. The flag is cleared before either
        // effect is sent, on success or failure.
        if (currentState.printing) return
        setState { copy(printing = true) }
        viewModelScope.launch {
            val result = library.overdueHtml(campusId())
            setState { copy(printing = false) }
            when (result) {
                is AppResult.Success -> sendEffect(LibraryOverdueEffect.OpenDocument(result.data))
                is AppResult.Failure -> sendEffect(LibraryOverdueEffect.Message(result.error.message ?: "Couldn't open the list"))
            }
        }
    }

    /**
     * A super admin sends the active campus. Any other user, or no signed-in user, sends null.
     */
    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        return if (user != null && user.isSuperAdmin) campusRepository.activeCampusId() else null
    }
}
