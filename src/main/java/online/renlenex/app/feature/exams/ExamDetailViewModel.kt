/*
 * Drives the screen for one exam. It loads the exam, builds a readiness roster for each class from
 * that class's marks board, then loads active assessment schemes and result runs as optional
 * extras. Each intent goes through onIntent to a private action, which sets a busy or dialog flag,
 * calls ExamRepository in viewModelScope, and writes the result or error message back into state.
 * Publishing, unpublishing and applying a scheme announce the change through DataChanges. Because
 * init collects examsChanged, those announcements also reload this same view model. Finalizing
 * takes two steps: openFinalize fetches a preview for one class, then FinalizeConfirmed submits
 * the class and reason held in state.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/**
 * Single-exam workspace. Beyond the exam itself it keeps a lightweight readiness
 * roster — papers defined and marks entered per class.
 */
class ExamDetailViewModel(
    private val examId: Long,
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<ExamDetailState, ExamDetailIntent, ExamDetailEffect>(ExamDetailState()) {

    /**
     * Holds the running load so that a new load can cancel it. Only the most recent load writes
     * the exam, roster, schemes and runs.
     */
    private var loadJob: Job? = null

    init {
        load()
        viewModelScope.launch {
            // Every exams-changed signal triggers a full reload, including the ones this view
            // model sends after publish, unpublish or applying a scheme.
            dataChanges.examsChanged.collect { load() }
        }
    }

    override fun onIntent(intent: ExamDetailIntent) {
        when (intent) {
            ExamDetailIntent.Load -> load()
            // Only opens the confirmation. Nothing reaches the repository until PublishConfirmed
            // arrives.
            ExamDetailIntent.PublishRequested -> setState { copy(confirmingPublish = true) }
            ExamDetailIntent.PublishDismissed -> setState { copy(confirmingPublish = false) }
            ExamDetailIntent.PublishConfirmed -> publish()
            ExamDetailIntent.Unpublish -> unpublish()
            is ExamDetailIntent.ApplyPattern -> applyPattern(intent.templateId)
            ExamDetailIntent.DismissPatternResult -> setState { copy(patternResult = null) }
            is ExamDetailIntent.FinalizeRequested -> openFinalize(intent.classId)
            // Clearing finalizingClassId here also makes openFinalize drop any preview that is
            // still in flight for the old class.
            ExamDetailIntent.FinalizeDismissed -> setState {
                copy(
                    finalizingClassId = null,
                    finalizePreview = null,
                    finalizeReason = "",
                    previewLoading = false,
                )
            }
            is ExamDetailIntent.FinalizeReasonChanged -> setState { copy(finalizeReason = intent.value) }
            ExamDetailIntent.FinalizeConfirmed -> finalizeExam()
            is ExamDetailIntent.PrintSheets -> printSheets(intent.classId)
            ExamDetailIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    /** Fetches the class's mark-sheet HTML and opens it as a document. */
    private fun printSheets(classId: Long) {
        // Only one print runs at a time. A request made while printingClassId is set is ignored,
        // not queued.
        if (currentState.printingClassId != null) return
        setState { copy(printingClassId = classId, errorMessage = null) }
        viewModelScope.launch {
            when (val result = examRepository.classMarkSheetsHtml(examId, classId)) {
                is AppResult.Success -> {
                    setState { copy(printingClassId = null) }
                    // The document name is built from both ids, so exam 7 and class 3 give
                    // "mark-sheets-7-3".
                    openHtmlDocument("mark-sheets-$examId-$classId", result.data)
                }
                is AppResult.Failure -> setState { copy(printingClassId = null, errorMessage = result.error.message) }
            }
        }
    }

    /** Super-admins are scoped to the active campus; other users pass no campus. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /** Applies an assessment scheme to this exam. */
    private fun applyPattern(schemeId: Long) {
        // working serves as the shared busy flag for publish, unpublish, pattern and finalize
        // actions.
        setState { copy(working = true, patternResult = null, errorMessage = null) }
        viewModelScope.launch {
            // On success the result is kept in patternResult until DismissPatternResult clears it.
            when (val result = examRepository.applyScheme(examId, schemeId)) {
                is AppResult.Success -> {
                    setState { copy(working = false, patternResult = result.data) }
                    // The papers just changed — notify listeners and reload.
                    dataChanges.notifyExamsChanged()
                    // The exams-changed collector also reloads, so two loads can start here. The
                    // second one cancels the first through loadJob.
                    load()
                }
                is AppResult.Failure -> setState { copy(working = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun openFinalize(classId: Long) {
        setState {
            copy(
                finalizingClassId = classId,
                finalizeReason = "",
                finalizePreview = null,
                previewLoading = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            // A failed preview does not set errorMessage. It only leaves finalizePreview null once
            // loading ends.
            val result = examRepository.finalizePreview(classId, examId, currentAcademicYear())
            setState {
                // Ignore a preview for a class that is no longer being finalized.
                if (finalizingClassId != classId) return@setState this
                copy(previewLoading = false, finalizePreview = (result as? AppResult.Success)?.data)
            }
        }
    }

    private fun finalizeExam() {
        // Reads the class, canFinalize and reason from one snapshot, so edits made after the
        // confirm tap do not change what gets submitted.
        val snapshot = currentState
        val classId = snapshot.finalizingClassId ?: return
        if (!snapshot.canFinalize) return
        setState { copy(working = true, errorMessage = null) }
        viewModelScope.launch {
            // A blank or whitespace-only reason, such as "  ", is sent as null rather than as
            // text.
            val revision = snapshot.finalizeReason.takeIf { it.isNotBlank() }
            val result = examRepository.finalizeResult(classId, examId, currentAcademicYear(), revision)
            when (result) {
                is AppResult.Success -> {
                    // Clearing finalizingClassId closes the finalize dialog. working is reset
                    // whether the call succeeds or fails.
                    setState { copy(working = false, finalizingClassId = null, finalizeReason = "") }
                    // Reload so the roster reflects the finalized result.
                    load()
                }
                is AppResult.Failure -> setState { copy(working = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun load() {
        // errorMessage is cleared at the start, so an error from an earlier action disappears when
        // any reload begins.
        setState { copy(isLoading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val user = authRepository.currentUser()
            // A null user or a missing permission both give false.
            val canManage = user?.can("MANAGE_EXAMS") == true
            when (val result = examRepository.exam(examId)) {
                is AppResult.Success -> setState { copy(exam = result.data, canManage = canManage) }
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, errorMessage = result.error.message, canManage = canManage) }
                    // If the exam fails to load, classes, schemes and runs are not fetched, and
                    // the earlier roster stays in state.
                    return@launch
                }
            }
            // If the class list fails, the roster is empty and no error is shown.
            val classes = when (val result = classRepository.list(null, campusId(), currentAcademicYear())) {
                is AppResult.Success -> result.data.items
                is AppResult.Failure -> emptyList()
            }
            // async starts every class's marks request at once. The results are then awaited in
            // class-list order, so the roster keeps that order. A failed board gives zeros for
            // that class.
            val readiness = classes.map { klass ->
                klass to async { examRepository.marks(examId, klass.id) }
            }.map { (klass, deferred) ->
                val board = (deferred.await() as? AppResult.Success)?.data
                ClassReadiness(
                    classId = klass.id,
                    name = listOfNotNull(klass.name, klass.section).joinToString(" "),
                    papers = board?.papers?.size ?: 0,
                    entered = board?.entered ?: 0,
                    expected = board?.total ?: 0,
                )
            }
            // The loading flag drops once the roster is ready, before schemes and runs arrive.
            // Those two can appear after the spinner has stopped.
            setState { copy(isLoading = false, classes = readiness) }
            // Side data for the assessment-pattern match — non-fatal if it fails.
            val schemes = examRepository.assessmentSchemes(campusId = campusId(), activeOnly = true)
            // A failure keeps the previous schemes list instead of clearing it. Runs behave the
            // same way below.
            if (schemes is AppResult.Success) setState { copy(schemes = schemes.data) }
            // Result runs that include this exam — non-fatal if it fails.
            val runs = examRepository.resultRuns(campusId = campusId(), examId = examId)
            if (runs is AppResult.Success) setState { copy(runs = runs.data) }
        }
    }

    private fun publish() {
        // Closes the confirmation and marks the screen busy in one state update.
        setState { copy(confirmingPublish = false, working = true) }
        viewModelScope.launch {
            when (val result = examRepository.publish(examId)) {
                is AppResult.Success -> {
                    // Replaces the exam with the one the server returns, so publish status updates
                    // without waiting for the reload.
                    setState { copy(working = false, exam = result.data) }
                    dataChanges.notifyExamsChanged()
                }
                is AppResult.Failure -> setState { copy(working = false, errorMessage = result.error.message) }
            }
        }
    }

    /** Withdraws a published exam. */
    private fun unpublish() {
        // Unlike publish, this has no confirmation step and does not clear an earlier
        // errorMessage.
        setState { copy(working = true) }
        viewModelScope.launch {
            when (val result = examRepository.unpublish(examId)) {
                is AppResult.Success -> {
                    setState { copy(working = false, exam = result.data) }
                    dataChanges.notifyExamsChanged()
                }
                is AppResult.Failure -> setState { copy(working = false, errorMessage = result.error.message) }
            }
        }
    }
}
