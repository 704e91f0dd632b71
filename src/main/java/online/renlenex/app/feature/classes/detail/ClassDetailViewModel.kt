/*
 * Drives the class detail screen as an MVI view model. Intents enter through onIntent, which
 * routes them to loading, subject editing or saving, and every result is written back through
 * setState into one ClassDetailState. Loading runs as a single cancellable job. It fetches the
 * class header and the roster in parallel, then reads subjects, the subject catalog, the
 * timetable, transport and recent homework one after another. The subject editor and the loader
 * share the subjects list, so editingSubjects decides whether a reload may overwrite it.
 */
package online.renlenex.app.feature.classes.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn
import kotlin.time.Clock
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository

/**
 * ClassDetail MVI VM, keyed by the class id. Loads class meta + roster concurrently but
 * independently — a roster failure is reported separately without clearing the meta header.
 */
class ClassDetailViewModel(
    private val classId: Long,
    private val classRepository: ClassRepository,
    private val studentRepository: StudentRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val examRepository: ExamRepository,
    private val timetableRepository: TimetableRepository,
    private val transportRepository: TransportRepository,
    private val homeworkRepository: HomeworkRepository,
    dataChanges: DataChanges,
) : MviViewModel<ClassDetailState, ClassDetailIntent, ClassDetailEffect>(ClassDetailState()) {

    /**
     * Handle to the load in flight; each new load cancels it, so only the latest reload writes
     * state.
     */
    private var loadJob: Job? = null

    init {
        // The first fetch runs at construction, before the change listeners are attached.
        onIntent(ClassDetailIntent.Load)
        // Reload whenever classes, students, timetable, transport or homework change.
        viewModelScope.launch {
            // An emission from any of the five flows starts a full reload; a burst of events
            // collapses because each load cancels the one before it.
            merge(
                dataChanges.classesChanged,
                dataChanges.studentsChanged,
                dataChanges.timetableChanged,
                dataChanges.transportChanged,
                dataChanges.homeworkChanged,
            ).collect { onIntent(ClassDetailIntent.Load) }
        }
    }

    override fun onIntent(intent: ClassDetailIntent) {
        when (intent) {
            ClassDetailIntent.Load -> load()
            ClassDetailIntent.EditSubjects -> setState { it.copy(editingSubjects = true) }
            // Clearing the flag before reloading lets the reload put the server's subject list
            // back, which discards local toggles; with the flag still set, the reload would skip
            // that update.
            ClassDetailIntent.CancelSubjects ->
                setState { it.copy(editingSubjects = false) }.also { load() }
            is ClassDetailIntent.SubjectToggled -> toggleSubject(intent.subjectId)
            ClassDetailIntent.SaveSubjects -> saveSubjects()
        }
    }

    /**
     * A subject that is already present is removed, including every entry with that id. Otherwise
     * it is looked up in allSubjects and appended, so additions do nothing until the catalog has
     * loaded.
     */
    private fun toggleSubject(subjectId: Long) = setState { state ->
        if (state.subjects.any { it.subjectId == subjectId }) {
            state.copy(subjects = state.subjects.filterNot { it.subjectId == subjectId })
        } else {
            // Append the tapped subject from the campus catalog [allSubjects]; unknown ids are ignored.
            val catalog = state.allSubjects.firstOrNull { it.id == subjectId } ?: return@setState state
            state.copy(subjects = state.subjects + ClassSubject(catalog.id, catalog.name, catalog.code))
        }
    }

    private fun saveSubjects() {
        // Repeated taps are ignored while a save is running.
        if (currentState.savingSubjects) return
        setState { it.copy(savingSubjects = true) }
        viewModelScope.launch {
            // The list is read when the coroutine runs. On success, the server's returned list
            // replaces it and edit mode ends. On failure, edit mode stays on so the user can
            // retry.
            val ids = currentState.subjects
            when (val result = examRepository.setClassSubjects(classId, ids)) {
                is AppResult.Success -> setState {
                    it.copy(savingSubjects = false, editingSubjects = false, subjects = result.data)
                }
                is AppResult.Failure -> setState {
                    it.copy(savingSubjects = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /**
     * Super admins get the active campus id; any other user, or no signed-in user, yields null.
     */
    private fun campusId() =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    private fun load() {
        // Errors are reset first, so a successful reload clears stale messages.
        setState { it.copy(isLoading = true, errorMessage = null, rosterError = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The header and roster start at the same time; the roster is limited to the first
            // page of 200 students.
            val metaDeferred = async { classRepository.detail(classId) }
            val rosterDeferred = async {
                studentRepository.list(
                    search = null,
                    classId = classId,
                    status = null,
                    page = 1,
                    size = 200,
                    campusId = campusId(),
                )
            }
            when (val meta = metaDeferred.await()) {
                is AppResult.Success -> setState { it.copy(isLoading = false, klass = meta.data) }
                is AppResult.Failure -> {
                    // A header failure ends the job here: the roster result is discarded and none
                    // of the later sections are fetched.
                    setState { it.copy(isLoading = false, errorMessage = meta.error.message) }
                    return@launch
                }
            }
            when (val roster = rosterDeferred.await()) {
                is AppResult.Success -> setState {
                    // A roster failure only sets rosterError; the header already shown stays.
                    it.copy(roster = roster.data.items)
                }
                is AppResult.Failure -> setState {
                    it.copy(rosterError = roster.error.message)
                }
            }
            // Syllabus is independent of both reads above — a failure just leaves the
            // subjects as they are rather than blocking the screen.
            val subjects = examRepository.classSubjects(classId)
            // While the editor is open, a background reload leaves the user's unsaved toggles in
            // place.
            if (subjects is AppResult.Success) setState { if (it.editingSubjects) it else it.copy(subjects = subjects.data) }
            // With activeOnly set to false, inactive subjects are included in the catalog that
            // toggleSubject reads.
            val catalog = examRepository.subjects(campusId(), activeOnly = false)
            if (catalog is AppResult.Success) setState { it.copy(allSubjects = catalog.data) }
            // Read-only weekly grid; a failure leaves the timetable unset.
            val grid = timetableRepository.classTimetable(classId)
            if (grid is AppResult.Success) setState { it.copy(timetable = grid.data) }
            // Bus assignments for this class — only fetched with VIEW_TRANSPORT or VIEW_CLASS_TRANSPORT.
            val authUser = authRepository.currentUser()
            // Either permission is enough; a null user fails both checks.
            val canViewTransport = authUser?.can("VIEW_TRANSPORT") == true ||
                authUser?.can("VIEW_CLASS_TRANSPORT") == true
            if (canViewTransport) {
                val buses = transportRepository.classTransport(classId)
                if (buses is AppResult.Success) {
                    setState { it.copy(transport = buses.data) }
                }
            }
            // Recent homework (last 7 days through today) — only for users with
            // ASSIGN_HOMEWORK/MANAGE_HOMEWORK. A failure leaves the section empty, non-fatal.
            if (authUser?.canAny("ASSIGN_HOMEWORK", "MANAGE_HOMEWORK") == true) {
                val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
                val assigned = homeworkRepository.list(
                    classId = classId,
                    campusId = campusId(),
                    from = today.minus(6, DateTimeUnit.DAY).toString(),
                    to = today.toString(),
                )
                if (assigned is AppResult.Success) setState { it.copy(homework = assigned.data) }
            }
        }
    }
}
