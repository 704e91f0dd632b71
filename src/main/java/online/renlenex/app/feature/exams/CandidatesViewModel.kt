/*
 * Runs the candidates screen for one exam, one class at a time. On creation it loads the class
 * picker and the subject list, chooses a class to land on, and then fetches that class's
 * candidates into forClass. UI intents go through onIntent to actions that call ExamRepository and
 * write the results back into CandidatesState. Seed, add and remove set busy while they run and
 * put a failure's message into error. Add and remove also notify DataChanges when they succeed.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SubjectRef
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.StudentRepository

class CandidatesViewModel(
    private val examId: Long,
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val studentRepository: StudentRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<CandidatesState, CandidatesIntent, CandidatesEffect>(CandidatesState(examId = examId)) {

    /**
     * Holds the candidate fetch that selectClass has in flight. It is cancelled before each new
     * fetch, so a late reply for a class picked earlier cannot overwrite the list of the class
     * selected now.
     */
    private var selectJob: Job? = null

    init {
        load()
    }

    override fun onIntent(intent: CandidatesIntent) {
        when (intent) {
            CandidatesIntent.Load -> load()
            is CandidatesIntent.ClassSelected -> selectClass(intent.classId)
            CandidatesIntent.Seed -> seed()
            CandidatesIntent.AddRequested -> openAdd()
            CandidatesIntent.AddDismissed ->
                setState {
                    copy(
                        addOpen = false,
                        addStudentId = null,
                        addSubjectId = null,
                    )
                }
            is CandidatesIntent.AddStudentPicked ->
                setState { copy(addStudentId = intent.studentId) }
            is CandidatesIntent.AddSubjectPicked ->
                setState { copy(addSubjectId = intent.subjectId) }
            CandidatesIntent.ConfirmAdd -> confirmAdd()
            is CandidatesIntent.Remove -> remove(intent.candidateId)
            CandidatesIntent.DismissError -> setState { copy(error = null) }
        }
    }

    /** Only super admins query by the active campus. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) {
            campusRepository.activeCampusId()
        } else {
            null
        }

    private fun load() {
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            val year = currentAcademicYear()
            // campusId() is evaluated on each call, here and for subjects, so both requests use
            // the auth and campus state as it is at that moment. Only the items of the class
            // result are kept.
            val classes = classRepository.list(null, campusId(), year)
                .let { result ->
                    when (result) {
                        is AppResult.Success -> result.data.items
                        // Classes are just the picker; don't fail the screen.
                        is AppResult.Failure -> emptyList()
                    }
                }
            val subjects = examRepository.subjects(campusId(), true)
                .let { result ->
                    when (result) {
                        is AppResult.Success -> result.data.map { SubjectRef(it.id, it.name) }
                        is AppResult.Failure -> emptyList()
                    }
                }
            setState { copy(classes = classes, subjects = subjects) }

            // With no classes there is nothing to select, so loading is cleared here. Otherwise it
            // stays true until selectClass's fetch finishes.
            if (classes.isEmpty()) {
                setState { copy(loading = false) }
                return@launch
            }

            // Keep the picked class; otherwise land on the first class that
            // already has candidates, else the first class.
            val all = examRepository.candidates(examId, null)
            // If the unfiltered candidates request fails, the list is empty and the landing choice
            // falls back to the picked class or the first class.
            val seeded = (all as? AppResult.Success)?.data?.candidates.orEmpty()
            val classWithList = seeded.map { it.classId }.distinct()
            // currentState is read after the awaits above, so a class the user picked while
            // loading is kept. Example: no class picked, candidates exist in classes 7 and 3,
            // loaded classes are [3, 5]; 7 is not loaded, so the landing class is 3.
            val landing = currentState.classId
                ?: classWithList.firstOrNull { id -> classes.any { it.id == id } }
                ?: classes.first().id
            selectClass(landing)
        }
    }

    private fun selectClass(classId: Long) {
        // Closing the add dialog on a class switch keeps its roll and picks from being applied to
        // another class.
        setState { copy(classId = classId, loading = true, addOpen = false, error = null) }
        selectJob?.cancel()
        selectJob = viewModelScope.launch {
            when (val result = examRepository.candidates(examId, classId)) {
                is AppResult.Success -> setState { copy(loading = false, forClass = result.data) }
                is AppResult.Failure ->
                    setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    private fun seed() {
        // This snapshot is taken before the request, so before counts the list as it was when
        // seeding began.
        val s = currentState
        val classId = s.classId ?: return
        if (!s.canSeed) return
        setState { copy(busy = true, error = null) }
        viewModelScope.launch {
            when (val result = examRepository.seedCandidates(examId, classId)) {
                is AppResult.Success -> {
                    val before = s.candidates.size
                    setState { copy(busy = false, forClass = result.data) }
                    // Example: before is 4 and the seeded list has 6, so the message is "2 added
                    // from" plus the source exam name. With 0 added, the message depends on
                    // whether the class already had candidates.
                    val added = result.data.candidates.size - before
                    sendEffect(
                        CandidatesEffect.Message(
                            when {
                                added > 0 -> "$added added from ${s.sourceExamName}"
                                before > 0 -> "Already up to date"
                                else -> "Nobody in this class failed a subject"
                            },
                        ),
                    )
                }
                is AppResult.Failure ->
                    setState { copy(busy = false, error = result.error.message) }
            }
        }
    }

    private fun openAdd() {
        val classId = currentState.classId ?: return
        // The picks are cleared so a choice from an earlier opening does not carry over.
        setState { copy(addOpen = true, addStudentId = null, addSubjectId = null) }
        viewModelScope.launch {
            // Loads the ACTIVE students of the selected class. On failure roll becomes empty,
            // which leaves nothing to pick.
            val roll = studentRepository.list(
                null,
                classId,
                "ACTIVE",
                0,
                200,
                campusId(),
            ).let { result ->
                when (result) {
                    is AppResult.Success -> result.data.items
                    is AppResult.Failure -> emptyList()
                }
            }
            setState { copy(roll = roll) }
        }
    }

    private fun confirmAdd() {
        val s = currentState
        val studentId = s.addStudentId ?: return
        val subjectId = s.addSubjectId ?: return
        // The null checks above supply the IDs, and canConfirmAdd applies whatever further
        // conditions the state defines before any request is sent.
        if (!s.canConfirmAdd) return
        setState { copy(busy = true, error = null) }
        viewModelScope.launch {
            when (val result = examRepository.addCandidate(examId, studentId, subjectId)) {
                is AppResult.Success -> {
                    // The reply already holds the updated list for the class, so forClass is
                    // replaced directly without another fetch.
                    setState {
                        copy(
                            busy = false,
                            addOpen = false,
                            addStudentId = null,
                            addSubjectId = null,
                            forClass = result.data,
                        )
                    }
                    // Signals the change only after a successful add, so listeners of exam changes
                    // never see a failed attempt.
                    dataChanges.notifyExamsChanged()
                }
                is AppResult.Failure -> setState { copy(busy = false, error = result.error.message) }
            }
        }
    }

    private fun remove(candidateId: Long) {
        // Removal is refused unless the state allows editing, and no request is made in that case.
        if (!currentState.canEdit) return
        setState { copy(busy = true, error = null) }
        viewModelScope.launch {
            when (val result = examRepository.removeCandidate(examId, candidateId)) {
                is AppResult.Success -> {
                    setState { copy(busy = false) }
                    // Reload the current class's list.
                    currentState.classId?.let { selectClass(it) }
                    dataChanges.notifyExamsChanged()
                }
                is AppResult.Failure -> setState { copy(busy = false, error = result.error.message) }
            }
        }
    }
}
