/*
 * Maps picker intents to state and one-shot effects. Search text is stored at once, and a trimmed
 * query of two or more characters goes to the repository after a 250 ms pause. Each new edit
 * cancels the pending search. Linking flags the chosen guardian, then either reports a student
 * change and emits Linked, or clears the flag and shows the error.
 */
package online.renlenex.app.feature.students.family

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.StudentRepository

/** Guardian picker: debounced search of existing guardians, linked to this student as "GUARDIAN". */
class LinkFamilyViewModel(
    private val studentId: Long,
    private val studentRepository: StudentRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<LinkFamilyState, LinkFamilyIntent, LinkFamilyEffect>(LinkFamilyState()) {

    /**
     * Holds the pending debounced search so a newer edit can cancel it.
     */
    private var searchJob: Job? = null

    override fun onIntent(intent: LinkFamilyIntent) {
        when (intent) {
            is LinkFamilyIntent.SearchChanged -> {
                setState { it.copy(search = intent.value, errorMessage = null) }
                search(intent.value)
            }
            is LinkFamilyIntent.LinkGuardian -> link(intent.guardianId)
        }
    }

    private fun search(query: String) {
        // Cancelling before the length check stops a pending search from landing after the text
        // shrinks, so "ab" then "a" leaves no results.
        searchJob?.cancel()
        val q = query.trim()
        if (q.length < MIN_QUERY) {
            setState { it.copy(isSearching = false, results = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch {
            // Cancellation during this wait is the debounce: only text held unchanged for 250 ms
            // is searched.
            delay(DEBOUNCE_MS)
            setState { it.copy(isSearching = true) }
            when (val r = studentRepository.searchGuardians(q, campusId = null)) {
                is AppResult.Success -> setState { it.copy(isSearching = false, results = r.data) }
                is AppResult.Failure -> setState { it.copy(isSearching = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun link(guardianId: Long) {
        setState { it.copy(linkingId = guardianId, errorMessage = null) }
        viewModelScope.launch {
            // The relation is always "GUARDIAN" and the link is never primary, whichever result
            // was picked.
            when (val r = studentRepository.linkGuardian(studentId, guardianId, relation = "GUARDIAN", isPrimary = false)) {
                is AppResult.Success -> {
                    // On success linkingId is left set, so the row stays marked while Linked is
                    // handled.
                    dataChanges.notifyStudentsChanged()
                    sendEffect(LinkFamilyEffect.Linked)
                }
                is AppResult.Failure -> setState { it.copy(linkingId = null, errorMessage = r.error.message) }
            }
        }
    }

    private companion object {
        const val MIN_QUERY = 2
        const val DEBOUNCE_MS = 250L
    }
}
