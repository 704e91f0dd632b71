package online.renlenex.app.feature.idcards

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.StudentRepository

/**
 * Identity-card printing. Loads the printable roster — active students for one class,
 * or active staff — lets the operator tick the entities to print, picks the front/back
 * sides and cut-guides, and asks the backend for a card sheet, which is then opened as
 * a document.
 *
 * Staff cards are only offered to users holding the employee-management right.
 */
class IdCardsViewModel(
    private val preselectedClassId: Long?,
    private val initialSubject: IdCardSubject,
    private val studentRepository: StudentRepository,
    private val employeeRepository: EmployeeRepository,
    private val idCardRepository: IdCardRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<IdCardsState, IdCardsIntent, IdCardsEffect>(IdCardsState()) {

    /** Super admins work on the active campus; everyone else sends no campus. */
    private fun campusId(): Long? {
        val me = authRepository.currentUser()
        return if (me != null && me.isSuperAdmin) campusRepository.activeCampusId() else null
    }

    override fun onIntent(intent: IdCardsIntent) {
        when (intent) {
            IdCardsIntent.Retry -> load()
            is IdCardsIntent.SubjectChanged -> changeSubject(intent.subject)
            is IdCardsIntent.ClassChanged -> selectClass(intent.classId)
            is IdCardsIntent.SearchChanged -> setState { copy(search = intent.value) }
            is IdCardsIntent.RowToggled ->
                setState { copy(rows = rows.map { if (it.id == intent.id) it.copy(selected = intent.selected) else it }) }
            is IdCardsIntent.AllToggled -> toggleAllVisible(intent.selected)
            is IdCardsIntent.SidesChanged -> setState { copy(sides = intent.sides) }
            is IdCardsIntent.CutGuidesChanged -> setState { copy(cutGuides = intent.value) }
            IdCardsIntent.Print -> print()
            IdCardsIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    init {
        val me = authRepository.currentUser()
        val canPrintStaff = me?.can("MANAGE_EMPLOYEES") ?: false
        // Without the staff right, a staff start falls back to students.
        setState {
            copy(
                subject = if (initialSubject == IdCardSubject.STAFF && !canPrintStaff) IdCardSubject.STUDENTS else initialSubject,
                canPrintStaff = canPrintStaff,
            )
        }
        load()
    }

    /** (Re)load the roster for the current subject — classes for students, the staff list otherwise. */
    private fun load() {
        setState { copy(loading = true, loadError = null) }
        when (currentState.subject) {
            IdCardSubject.STUDENTS -> loadClasses()
            IdCardSubject.STAFF -> loadStaff()
        }
    }

    /** Classes drive the student subject's picker; a pre-selected class loads its roster. */
    private fun loadClasses() {
        viewModelScope.launch {
            when (val r = studentRepository.classes(campusId())) {
                is AppResult.Success -> {
                    val list = r.data.sortedBy { it.label }
                    // A pre-selected class that is not in the loaded list is dropped, leaving no
                    // class selected instead of requesting an unknown one.
                    val preselected = preselectedClassId?.takeIf { id -> list.any { it.id == id } }
                    setState { copy(loading = false, classes = list, classId = preselected) }
                    // This starts a second load, which sets loading back to true until the roster
                    // arrives.
                    preselected?.let { selectClass(it) }
                }
                is AppResult.Failure -> setState { copy(loading = false, loadError = r.error.message) }
            }
        }
    }

    /** Load all active students for one class — the roster behind the class-scoped print. */
    private fun selectClass(classId: Long) {
        // Rows are cleared before the request so ticks from the previous class are never carried
        // into the new one.
        setState { copy(classId = classId, loading = true, rows = emptyList(), errorMessage = null) }
        viewModelScope.launch {
            // Only page 1 is requested, so the roster holds at most ROSTER_PAGE_SIZE (200) active
            // students of the class.
            val page = studentRepository.list(null, classId = classId, status = ACTIVE, page = 1, size = ROSTER_PAGE_SIZE, campusId = campusId())
            // A reply for a class or subject no longer shown is dropped.
            if (currentState.subject != IdCardSubject.STUDENTS || currentState.classId != classId) return@launch
            when (page) {
                is AppResult.Success -> setState {
                    copy(loading = false, rows = page.data.items.map {
                        IdCardRow(it.id, it.fullName, it.displayRegNo, it.className, it.photoUrl)
                    })
                }
                is AppResult.Failure -> setState { copy(loading = false, errorMessage = page.error.message) }
            }
        }
    }

    /** Load the active staff roster. */
    private fun loadStaff() {
        viewModelScope.launch {
            // Like the student roster, this is one page of at most 200 active employees.
            val page = employeeRepository.list(null, null, status = ACTIVE, page = 1, size = ROSTER_PAGE_SIZE, campusId = campusId())
            if (currentState.subject != IdCardSubject.STAFF) return@launch
            when (page) {
                is AppResult.Success -> setState {
                    copy(loading = false, rows = page.data.items.map {
                        IdCardRow(it.id, it.fullName, it.employeeNo, it.designation, it.photoUrl)
                    })
                }
                is AppResult.Failure -> setState { copy(loading = false, loadError = page.error.message) }
            }
        }
    }

    private fun changeSubject(subject: IdCardSubject) {
        // Choosing the current subject again does nothing, so its roster and ticks are kept.
        if (subject == currentState.subject) return
        // Switching who is printed resets the search and the loaded roster, then reloads.
        setState { copy(subject = subject, search = "", rows = emptyList(), errorMessage = null) }
        load()
    }

    /** Tick / untick only the rows currently visible. */
    private fun toggleAllVisible(selected: Boolean) {
        // Ticks on rows hidden by the search are kept as they were, so a later filter change can
        // still show earlier ticks.
        val visible = currentState.visibleRows.map { it.id }.toSet()
        setState { copy(rows = rows.map { if (it.id in visible) it.copy(selected = selected) else it }) }
    }

    private fun print() {
        // The request uses this snapshot, so changes to ticks, sides or cut-guides made while it
        // runs do not affect the sheet being built.
        val s = currentState
        // Printing rests on the state's own canPrint rule; when it fails, nothing is sent and the
        // printing flag stays as it was.
        if (!s.canPrint) return
        setState { copy(printing = true, errorMessage = null) }
        viewModelScope.launch {
            val ids = s.selectedIds
            val result: AppResult<String> = when (s.subject) {
                IdCardSubject.STUDENTS -> idCardRepository.studentCards(ids, s.sides, s.cutGuides, campusId())
                IdCardSubject.STAFF -> idCardRepository.employeeCards(ids, s.sides, s.cutGuides, campusId())
            }
            when (result) {
                is AppResult.Success -> {
                    setState { copy(printing = false) }
                    // The returned string is passed on unchanged as the document to open, under
                    // the fixed name "id-cards".
                    sendEffect(IdCardsEffect.OpenDocument("id-cards", result.data))
                }
                is AppResult.Failure -> setState { copy(printing = false, errorMessage = result.error.message) }
            }
        }
    }

    private companion object {
        /** The backend's active-status wire value, shared by the student and employee lists. */
        const val ACTIVE = "ACTIVE"

        /** Page size for one roster pull. */
        const val ROSTER_PAGE_SIZE = 200
    }
}
