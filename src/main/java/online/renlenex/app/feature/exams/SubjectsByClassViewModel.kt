/*
 * Loads every class of the current academic year and the subject list, then fetches each class's
 * assigned subjects in parallel to build a map from class id to subject ids. That map is stored
 * twice in state: as the editable selection and as the saved baseline. Toggle intents rewrite only
 * the selection. Save writes each class in changedClassIds with its ticked subjects and existing
 * teacher ids, then merges the server's reply into the baseline. A save that succeeds for at least
 * one class notifies data changes and sends a Saved effect.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Drives the per-class subject matrix. All data is bulk-loaded up front. */
class SubjectsByClassViewModel(
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<SubjectsByClassState, SubjectsByClassIntent, SubjectsByClassEffect>(
    SubjectsByClassState(),
) {

    /**
     * Loading starts at construction, so the first state the screen sees already has isLoading
     * set.
     */
    init { load() }

    override fun onIntent(intent: SubjectsByClassIntent) {
        when (intent) {
            SubjectsByClassIntent.Load -> load()
            is SubjectsByClassIntent.Toggled -> toggle(intent.classId, intent.subjectId)
            is SubjectsByClassIntent.ClassToggled -> toggleClass(intent.classId)
            is SubjectsByClassIntent.SubjectToggled -> toggleSubject(intent.subjectId)
            is SubjectsByClassIntent.Expanded ->
                setState { s -> s.copy(expandedClassId = if (s.expandedClassId == intent.classId) null else intent.classId) }
            SubjectsByClassIntent.Save -> save()
        }
    }

    /**
     * The active campus is passed only for a super admin; for any other user, or when there is no
     * current user, the repositories receive null.
     */
    private fun campusId(): Long? {
        val me = authRepository.currentUser()
        return if (me?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    private fun load() {
        setState { it.copy(isLoading = true, savedNote = null, errorMessage = null) }
        viewModelScope.launch {
            val campus = campusId()
            val classesResult = classRepository.list(null, campus, currentAcademicYear())
            val subjectsResult = examRepository.subjects(campus, true)
            // Both lists must succeed; if either fails, the load stops here and the classes and
            // subjects already in state are left as they were.
            if (classesResult !is AppResult.Success || subjectsResult !is AppResult.Success) {
                setState {
                    it.copy(isLoading = false, errorMessage = "Classes or subjects couldn't be loaded — pull to retry")
                }
                return@launch
            }
            val classes =
                classesResult.data?.items.orEmpty()
            val subjects =
                subjectsResult.data.orEmpty()

            // Fetch every class's configuration in parallel.
            val results = classes.map { klass ->
                async { klass.id to examRepository.classSubjects(klass.id) }
            }.awaitAll()

            val selected = mutableMapOf<Long, Set<Long>>()
            val teachers = mutableMapOf<Long, Map<Long, Long>>()
            var failed = 0
            // A failed class gets no key in selected, so it is dropped from classes below. For
            // example, with 5 classes and 2 failures, 3 rows are shown with "2 class(es) couldn't
            // be loaded".
            for ((classId, result) in results) {
                when (result) {
                    is AppResult.Success -> {
                        selected[classId] = result.data.map { it.subjectId }.toSet()
                        // Only subjects with a non-null teacherId are kept, so save can send those
                        // teachers back unchanged.
                        teachers[classId] = result.data
                            .mapNotNull { cs -> cs.teacherId?.let { cs.subjectId to it } }
                            .toMap()
                    }
                    is AppResult.Failure -> failed++
                }
            }
            // saved is set to the same map as selected, so the baseline starts equal to the
            // selection.
            setState {
                it.copy(
                    isLoading = false,
                    classes = classes.filter { klass -> selected.containsKey(klass.id) },
                    subjects = subjects,
                    selected = selected,
                    saved = selected,
                    teachers = teachers,
                    errorMessage = if (failed > 0) "$failed class(es) couldn't be loaded — pull to retry" else null,
                )
            }
        }
    }

    /**
     * Adding the pair to the map replaces this class's entry, flipping one subject in or out.
     */
    private fun toggle(classId: Long, subjectId: Long) {
        setState { s ->
            val current = s.subjectsOf(classId)
            s.copy(
                selected = s.selected + (classId to
                        if (subjectId in current) current - subjectId else current + subjectId),
                savedNote = null,
            )
        }
    }

    /**
     * A class with exactly every subject ticked is cleared; otherwise it gets all subjects. With 3
     * of 4 ticked, it becomes all 4.
     */
    private fun toggleClass(classId: Long) {
        setState { s ->
            val all = s.subjects.map { it.id }.toSet()
            s.copy(
                selected = s.selected + (classId to if (s.subjectsOf(classId) == all) emptySet() else all),
                savedNote = null,
            )
        }
    }

    /** Flip one subject across every class at once. */
    private fun toggleSubject(subjectId: Long) {
        // If the subject is on for all classes it is removed everywhere; otherwise it is added
        // everywhere. selected is rebuilt from s.classes only, so entries for classes outside that
        // list are dropped.
        setState { s ->
            val allOn = s.onForAllClasses(subjectId)
            s.copy(
                selected = s.classes.associate { klass ->
                    val current = s.subjectsOf(klass.id)
                    klass.id to if (allOn) current - subjectId else current + subjectId
                },
                savedNote = null,
            )
        }
    }

    private fun save() {
        // The snapshot is what gets sent, so toggles made while the save runs are not included in
        // it.
        val s = currentState
        if (s.saving || !s.hasChanges) return
        setState { it.copy(saving = true, savedNote = null, errorMessage = null) }
        viewModelScope.launch {
            val updated = mutableMapOf<Long, Set<Long>>()
            var failed = 0
            // Classes are written one after another, not in parallel like the load.
            for (classId in s.changedClassIds) {
                val ticked = s.subjectsOf(classId)
                // The payload follows the order of s.subjects and includes only ticked ids that
                // appear in the subject list.
                val payload = s.subjects.filter { it.id in ticked }.map { subject ->
                    // Carry over the teacher assigned to this subject in this class.
                    ClassSubject(
                        subjectId = subject.id,
                        name = subject.name,
                        code = subject.code,
                        teacherId = s.teachers[classId]?.get(subject.id),
                    )
                }
                // The new baseline comes from the list the server returns, not from the payload.
                when (val result = examRepository.setClassSubjects(classId, payload)) {
                    is AppResult.Success -> updated[classId] = result.data.map { it.subjectId }.toSet()
                    is AppResult.Failure -> failed++
                }
            }
            // The current state is updated, not the snapshot, so edits made during the save
            // survive; classes that failed keep their old baseline.
            setState { cur ->
                cur.copy(
                    saving = false,
                    saved = cur.saved + updated,
                    savedNote = if (updated.isNotEmpty()) "Saved ${updated.size} class(es)" else null,
                    errorMessage = if (failed > 0) "$failed class(es) couldn't be saved" else null,
                )
            }
            // Other screens are notified only when at least one class was saved.
            if (updated.isNotEmpty()) {
                dataChanges.notifyExamsChanged()
                sendEffect(SubjectsByClassEffect.Saved)
            }
        }
    }
}
