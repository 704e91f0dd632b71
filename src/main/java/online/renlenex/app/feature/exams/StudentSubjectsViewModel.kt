/*
 * Loads the current academic year's classes, picks a class and fetches its student subject data,
 * then lets the user edit one student's subject set as a draft and save it. All changes go through
 * setState. Selecting a class closes any open editor. Saving sends the draft and, on success,
 * closes the editor and reloads the same class.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/**
 * Subjects by student. Browse a class's students, open one in the editor
 * and save the set of subjects they take for the current academic year.
 */
class StudentSubjectsViewModel(
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<StudentSubjectsState, StudentSubjectsIntent, StudentSubjectsEffect>(StudentSubjectsState()) {

    /**
     * Loading starts on construction, so the Load intent only repeats it.
     */
    init { load() }

    override fun onIntent(intent: StudentSubjectsIntent) {
        when (intent) {
            StudentSubjectsIntent.Load -> load()
            is StudentSubjectsIntent.ClassSelected -> selectClass(intent.classId)
            is StudentSubjectsIntent.EditRequested -> openEditor(intent.studentId)
            // Dismissing also drops the draft, so the next openEditor rebuilds it from the
            // student.
            StudentSubjectsIntent.EditDismissed -> setState { copy(editing = null, draft = emptySet()) }
            is StudentSubjectsIntent.SubjectToggled -> setState {
                // Toggling removes an id that is present and adds one that is absent: with draft
                // {1, 2}, toggling 2 gives {1} and toggling 3 gives {1, 2, 3}.
                copy(draft = if (draft.contains(intent.subjectId)) draft - intent.subjectId
                else draft + intent.subjectId)
            }
            StudentSubjectsIntent.Save -> save()
        }
    }

    // Only super admins are scoped to the active campus.
    private fun campusId(): Long? {
        val me = authRepository.currentUser()
        // Other users, or no signed-in user, pass null for the campus.
        return if (me?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    private fun load() {
        setState { copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val year = currentAcademicYear()
            // A failed class request is treated as an empty list and not reported.
            val classes = (classRepository.list(null, campusId(), year)
                    as? AppResult.Success)?.data?.items ?: emptyList()
            setState { copy(classes = classes) }
            // A reload keeps the selected class and only falls back to the first class; with no
            // classes, loading just ends.
            val first = currentState.classId ?: classes.firstOrNull()?.id
            if (first == null) setState { copy(isLoading = false) } else selectClass(first)
        }
    }

    private fun selectClass(classId: Long) {
        // Switching class clears the editor and draft, which belonged to the previous class's
        // students.
        setState { copy(isLoading = true, classId = classId, editing = null, draft = emptySet(), errorMessage = null) }
        viewModelScope.launch {
            when (val r = examRepository.studentSubjects(classId, currentAcademicYear())) {
                is AppResult.Success -> setState {
                    copy(isLoading = false, data = r.data)
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun openEditor(studentId: Long) {
        val s = currentState
        // An unknown student id is ignored.
        val student = s.students.firstOrNull { it.studentId == studentId } ?: return
        setState { copy(editing = student, draft = student.sits(s.classSubjects), errorMessage = null) }
    }

    private fun save() {
        // This snapshot is used inside the coroutine, so the request reflects state at the moment
        // Save was sent.
        val s = currentState
        val student = s.editing ?: return
        if (!s.canSave) return
        setState { copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            when (val r = examRepository.setStudentSubjects(
                student.studentId, s.entriesFor(), currentAcademicYear(),
            )) {
                is AppResult.Success -> {
                    setState { copy(editing = null, draft = emptySet(), saving = false) }
                    // Reloads the class captured at save time, so the list shows the saved
                    // subjects.
                    s.classId?.let { selectClass(it) }
                }
                is AppResult.Failure -> setState { copy(saving = false, errorMessage = r.error.message) }
            }
        }
    }
}
