/*
 * Drives the subjects screen as an MVI view model that turns intents into state copies and
 * one-shot effects. Loading fetches subjects and current-year classes in parallel and merges them
 * into state along with a preserved selection. Creating a subject posts the trimmed name, selects
 * the new id, reloads and broadcasts an exams change. Every emission of that change stream also
 * triggers a reload.
 */
package online.renlenex.app.feature.subjects

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Subjects screen: lists subjects with the campus classes and creates new subjects. */
class SubjectsViewModel(
    private val exams: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<SubjectsState, SubjectsIntent, SubjectsEffect>(
    SubjectsState(
        canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") ?: false,
    ),
) {

    init {
        load()
        // Any exams change reported through the shared DataChanges reloads this screen, so edits
        // made elsewhere show up here.
        viewModelScope.launch { dataChanges.examsChanged.collect { load() } }
    }

    /** Super Admin passes the active campus; other users pass none. */
    private fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    override fun onIntent(intent: SubjectsIntent) {
        when (intent) {
            SubjectsIntent.Refresh -> load()
            is SubjectsIntent.Query -> setState { copy(query = intent.value) }
            is SubjectsIntent.Select -> setState { copy(selectedId = intent.id) }
            // Opening the add dialog clears any leftover name and error from a previous attempt.
            SubjectsIntent.AddRequested -> setState { copy(adding = true, newName = "", createError = null) }
            SubjectsIntent.AddDismissed -> setState { copy(adding = false) }
            is SubjectsIntent.NewNameChanged -> setState { copy(newName = intent.value, createError = null) }
            SubjectsIntent.CreateConfirmed -> create()
        }
    }

    /**
     * Public equivalent of the Refresh intent.
     */
    fun reload() = load()

    private fun load() {
        // The loading flag is only set while no subjects are shown yet, so a refresh keeps the
        // current list on screen.
        setState { copy(loading = subjects.isEmpty(), error = null) }
        viewModelScope.launch {
            // Load subjects and classes concurrently.
            val subjectsDeferred = async { exams.subjects(campusId()) }
            // A failed class fetch is not reported; it just yields an empty class list.
            val classesDeferred = async { classRepository.list(null, campusId(), currentAcademicYear()) }
            val campusClasses = (classesDeferred.await() as? AppResult.Success)?.data?.items.orEmpty()

            // On failure the previous subjects, classes and selection stay in state and only the
            // error message changes.
            when (val result = subjectsDeferred.await()) {
                is AppResult.Success -> setState {
                    val list = result.data
                    // Keeps the selection if its id is still listed, otherwise picks the first
                    // subject; for example, a selected 5 against ids [2, 3] becomes 2, and an
                    // empty list gives null.
                    copy(
                        loading = false,
                        subjects = list,
                        classes = campusClasses,
                        selectedId = selectedId?.takeIf { id -> list.any { it.id == id } } ?: list.firstOrNull()?.id,
                    )
                }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    private fun create() {
        val name = currentState.newName.trim()
        // Blank names and a second confirm while a request is in flight are ignored.
        if (name.isBlank() || currentState.creating) return
        setState { copy(creating = true, createError = null) }
        viewModelScope.launch {
            when (val result = exams.createSubject(name, null, campusId())) {
                is AppResult.Success -> {
                    // The new id is set before reloading, and load keeps it because the fresh list
                    // contains it.
                    setState { copy(creating = false, adding = false, selectedId = result.data.id) }
                    load()
                    dataChanges.notifyExamsChanged()
                    sendEffect(SubjectsEffect.Created(result.data.id))
                }
                is AppResult.Failure -> setState { copy(creating = false, createError = result.error.message) }
            }
        }
    }
}
