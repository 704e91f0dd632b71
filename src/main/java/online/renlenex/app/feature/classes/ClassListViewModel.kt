/*
 * Drives the class list screen by funnelling every fetch through reload. Reload runs at
 * construction, on any classes or students change event, on Retry, and after a pause in search
 * typing. Each reload cancels the previous load job before starting its own. Search edits restart
 * their own delay job, so rapid typing leads to a single fetch. Campus scoping applies only to
 * super-admin users.
 */
package online.renlenex.app.feature.classes

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository

/** Class list + debounced search. */
class ClassListViewModel(
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
) : MviViewModel<ClassListState, ClassListIntent, ClassListEffect>(ClassListState()) {
    /**
     * Pending debounce job; each new keystroke cancels it, so earlier delayed reloads never run.
     */
    private var searchJob: Job? = null
    /**
     * Latest load job; reload cancels it before launching another.
     */
    private var loadJob: Job? = null

    init {
        reload()
        // Any change to the class set or the roster reloads the list.
        viewModelScope.launch {
            merge(dataChanges.classesChanged, dataChanges.studentsChanged).collect { reload() }
        }
    }

    /**
     * Super admins are scoped to the active campus. Any other user, or no signed-in user, passes
     * null.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) {
            campusRepository.activeCampusId()
        } else {
            null
        }

    override fun onIntent(intent: ClassListIntent) {
        when (intent) {
            is ClassListIntent.SearchChanged -> {
                setState { it.copy(search = intent.value) }
                // Restarting the delay on every edit is what debounces the search.
                searchJob?.cancel()
                searchJob =
                    viewModelScope.launch {
                        delay(SEARCH_DEBOUNCE_MS)
                        reload()
                    }
            }
            ClassListIntent.Retry -> reload()
            // Only flips the flag; the already-fetched rows are re-rendered without a refetch.
            ClassListIntent.NoTeacherToggled ->
                setState { it.copy(noTeacherOnly = !it.noTeacherOnly) }
        }
    }

    /** Cancels any running load and fetches the classes for the current search. */
    private fun reload() {
        loadJob?.cancel()
        setState { it.copy(isLoading = true, errorMessage = null) }
        loadJob =
            viewModelScope.launch {
                // The search is read when the load starts, so a debounced reload uses the latest
                // typed text.
                val search = currentState.search
                when (val result = classRepository.list(search, campusId())) {
                    is AppResult.Success -> {
                        setState {
                            it.copy(
                                isLoading = false,
                                classes = result.data.items,
                                // Refresh `allClasses` only from an unfiltered load.
                                allClasses = if (search.isBlank()) result.data.items else it.allClasses,
                            )
                        }
                    }
                    is AppResult.Failure ->
                        setState { it.copy(isLoading = false, errorMessage = result.error.message) }
                }
            }
    }

    private companion object {
        /**
         * For example, typing "abc" with 100 ms between keys fetches once, 350 ms after the "c".
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
