/*
 * Drives a screen that searches active students and enrolls a chosen set into one class.
 * Construction loads the class detail first, and only on success runs the first student search;
 * every later search reads the search text from current state. Toggled intents build a map of
 * selected students keyed by id, and AssignSelected enrolls them one by one using the class's
 * academic year, stopping at the first failure. Any successful enrollment notifies DataChanges and
 * triggers a fresh search.
 */
package online.renlenex.app.feature.classes.assign

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.StudentRepository

class AssignStudentViewModel(
    private val classId: Long,
    private val classRepository: ClassRepository,
    private val studentRepository: StudentRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<AssignStudentState, AssignStudentIntent, AssignStudentEffect>(AssignStudentState()) {

    init {
        load()
    }

    /**
     * Only a super admin sends the active campus id with the search; any other user, or no
     * signed-in user, gives null.
     */
    private fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    override fun onIntent(intent: AssignStudentIntent) = when (intent) {
        // Debounced so typing doesn't fire a network call per keystroke.
        is AssignStudentIntent.SearchChanged -> {
            setState { copy(search = intent.value) }
            // Cancelling the pending job restarts the 350 ms wait, so typing "abc" quickly runs
            // one search with "abc" instead of three.
            searchJob?.cancel()
            searchJob = viewModelScope.launch {
                kotlinx.coroutines.delay(SEARCH_DEBOUNCE_MS)
                searchStudents()
            }
        }
        AssignStudentIntent.Retry -> load()
        // Builds up the selection set; assigning only happens on AssignSelected.
        // Already-this-class rows are non-selectable.
        is AssignStudentIntent.Toggled -> setState {
            // Toggles are ignored while an assignment runs, so the selection only shrinks through
            // successful enrollments during that time.
            if (!isAssigning && !isInThisClass(intent.student)) {
                val id = intent.student.id
                // Removes the id if it is already selected, otherwise adds it with the student
                // row, so a second toggle undoes the first.
                copy(selected = if (selected.containsKey(id)) selected - id else selected + (id to intent.student))
            } else this
        }
        AssignStudentIntent.AssignSelected -> assignSelected()
    }

    private var searchJob: kotlinx.coroutines.Job? = null
    private var fetchJob: kotlinx.coroutines.Job? = null

    private fun load() {
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val c = classRepository.detail(classId)) {
                is AppResult.Success -> {
                    setState { copy(isLoading = false, klass = c.data) }
                    searchStudents()
                }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = c.error.message) }
            }
        }
    }

    private fun searchStudents() {
        setState { copy(isSearching = true) }
        // Cancelling the previous fetch keeps an older, slower response from overwriting the
        // results of a newer search.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Show ACTIVE students matching the current search.
            when (val r = studentRepository.list(currentState.search, classId = null, status = "ACTIVE", page = 1, size = PAGE_SIZE, campusId = campusId())) {
                is AppResult.Success -> setState { copy(isSearching = false, students = r.data.items) }
                is AppResult.Failure -> setState { copy(isSearching = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun assignSelected() {
        val klass = currentState.klass ?: return
        val chosen = currentState.selected.values.toList()
        // Returns with no state change if the class has not loaded, an assignment is already
        // running, or nothing is selected.
        if (currentState.isAssigning || chosen.isEmpty()) return
        setState { copy(isAssigning = true, doneMessage = null, errorMessage = null) }
        viewModelScope.launch {
            var assigned = 0
            var failure: String? = null
            for (student in chosen) {
                // Enrollments run sequentially. Selecting three where the second fails gives
                // assigned = 1, a "1 student assigned" message, an error naming the second
                // student, and leaves the second and third still selected.
                when (val r = studentRepository.enroll(student.id, classId = classId, academicYear = klass.academicYear)) {
                    is AppResult.Success -> {
                        assigned += 1
                        // Drop it from the selection as soon as it lands.
                        setState { copy(selected = selected - student.id) }
                    }
                    is AppResult.Failure -> {
                        failure = "Couldn't assign ${student.fullName}: ${r.error.message}"
                        break
                    }
                }
            }
            // DataChanges is notified only when at least one enrollment succeeded.
            if (assigned > 0) dataChanges.notifyStudentsChanged()
            setState {
                copy(
                    isAssigning = false,
                    doneMessage = if (assigned > 0) "$assigned ${if (assigned == 1) "student" else "students"} assigned to ${klass.label}" else null,
                    errorMessage = failure,
                )
            }
            // Refresh so the list reflects the new enrollments.
            if (assigned > 0) searchStudents()
        }
    }

    private companion object {
        /**
         * Searches request only page 1, so at most the first 50 matches are shown.
         */
        const val PAGE_SIZE = 50
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
