/*
 * Loads exam result runs and the class list for the current academic year, lets the user open one
 * run to see its students, and runs a finalize dialog for the selected class. Each intent either
 * edits state directly or starts a coroutine that calls a repository and writes the outcome back
 * through setState. Work that finishes late first checks that its run or class is still the
 * current one. A successful finalize closes the dialog and reloads the run list.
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

class ResultRunsViewModel(
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<ResultRunsState, ResultRunsIntent, ResultRunsEffect>(ResultRunsState()) {

    init {
        load()
    }

    override fun onIntent(intent: ResultRunsIntent) = when (intent) {
        is ResultRunsIntent.ClassSelected -> setState { it.copy(classId = intent.classId) }
        ResultRunsIntent.FinalizeRequested -> openFinalize()
        ResultRunsIntent.FinalizeDismissed -> setState {
            it.copy(
                finalizingClassId = null,
                finalizeReason = "",
                preview = null,
                previewLoading = false,
            )
        }
        is ResultRunsIntent.FinalizeReasonChanged -> setState { it.copy(finalizeReason = intent.value) }
        ResultRunsIntent.FinalizeConfirmed -> confirmFinalize()
        ResultRunsIntent.Load -> load()
        is ResultRunsIntent.Opened -> open(intent.id)
        ResultRunsIntent.Closed -> setState { it.copy(openRunId = null, openStudents = emptyList()) }
    }

    /** Only super admins scope requests to the active campus. */
    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // Every user not flagged as super admin, including a null current user, sends no campus
        // filter.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    private fun load() {
        setState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val year = currentAcademicYear()
            // A failed class request is not reported; it only leaves the class list empty while
            // runs still load.
            val classes = (classRepository.list(null, campusId(), year) as? AppResult.Success)
                ?.data?.items.orEmpty()
            when (val r = examRepository.resultRuns(campusId(), academicYear = year)) {
                is AppResult.Success -> setState {
                    it.copy(
                        isLoading = false,
                        runs = r.data,
                        classes = classes,
                        classId = it.classId ?: classes.firstOrNull()?.id,
                    )
                }
                is AppResult.Failure -> setState { it.copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun open(id: Long) {
        // Students from the previously opened run are cleared at once so they never show under the
        // new run.
        setState { it.copy(openRunId = id, openStudents = emptyList(), errorMessage = null) }
        viewModelScope.launch {
            when (val r = examRepository.resultRun(id)) {
                is AppResult.Success -> setState { if (it.openRunId != id) it else it.copy(openStudents = r.data.students) }
                is AppResult.Failure -> setState { if (it.openRunId != id) it else it.copy(errorMessage = r.error.message) }
            }
        }
    }

    private fun openFinalize() {
        // With no selected class the intent does nothing and no dialog opens.
        val classId = currentState.classId ?: return
        setState {
            it.copy(
                finalizingClassId = classId,
                finalizeReason = "",
                preview = null,
                previewLoading = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            // A failed preview request ends as a null preview with loading switched off.
            val preview = (examRepository.finalizePreview(classId, null, currentAcademicYear())
                as? AppResult.Success)?.data
            // Ignore the preview if the user has moved on to another class meanwhile.
            setState {
                if (it.finalizingClassId != classId) {
                    it
                } else {
                    it.copy(preview = preview, previewLoading = false)
                }
            }
        }
    }

    private fun confirmFinalize() {
        // State is read once, so the class and reason sent are those at confirm time, even if
        // edited during the request.
        val state = currentState
        val classId = state.finalizingClassId ?: return
        if (!state.canFinalize) return
        setState { it.copy(working = true, errorMessage = null) }
        viewModelScope.launch {
            // A blank or whitespace-only reason is sent as null.
            val reason = state.finalizeReason.takeIf { it.isNotBlank() }
            val result = examRepository.finalizeResult(classId, null, currentAcademicYear(), reason)
            when (result) {
                is AppResult.Success -> {
                    setState {
                        it.copy(
                            finalizingClassId = null,
                            finalizeReason = "",
                            preview = null,
                            working = false,
                        )
                    }
                    // Reload so the run list reflects the finalize.
                    load()
                }
                is AppResult.Failure -> setState { it.copy(working = false, errorMessage = result.error.message) }
            }
        }
    }
}
