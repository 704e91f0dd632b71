/*
 * Drives the review screen for a single exam, where the user can publish or unpublish each class's
 * results, publish all ready classes at once, edit the exam's setup or delete the exam. Intents
 * come in through onIntent and either change state at once (filters, dialog flags, edit fields) or
 * start a coroutine that calls the repositories and writes the result back with setState.
 * busyClassId acts as a shared lock, so only one publish, unpublish or bulk action can start at a
 * time. Any successful change is announced on dataChanges, and announcements on that signal
 * trigger a quiet reload of this screen.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ExamReview
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/**
 * Review, publishing and setup editing for one exam.
 */
class ExamReviewViewModel(
    private val examId: Long,
    private val exams: ExamRepository,
    /** Shared exam-change signal: changes made here are announced on it, and
     *  changes announced elsewhere reload this screen quietly. */
    private val dataChanges: DataChanges,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val classRepository: ClassRepository,
) : MviViewModel<ExamReviewState, ExamReviewIntent, ExamReviewEffect>(
    ExamReviewState(canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") == true),
) {
    /**
     * Holds the current load so that a new load can cancel it; without this, a slower earlier
     * reply could overwrite a newer review.
     */
    private var loadJob: Job? = null

    init {
        // The first load starts before the change listener is attached, so the screen fills even
        // if no change is ever announced.
        load()
        // Another screen changed exam data; refresh without the loading state.
        viewModelScope.launch { dataChanges.examsChanged.collect { load(quiet = true) } }
    }

    /** Super-admin's active campus; null for everyone else. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /**
     * Dialogs follow a Requested, Dismissed, Confirmed pattern: the first two only flip a state
     * flag, and only the confirmed intent does repository work.
     */
    override fun onIntent(intent: ExamReviewIntent) {
        when (intent) {
            ExamReviewIntent.Refresh -> load()
            is ExamReviewIntent.Filter -> setState { it.copy(filter = intent.filter) }
            is ExamReviewIntent.Publish -> publish(intent.classId)
            ExamReviewIntent.PublishReadyRequested -> setState { it.copy(confirmPublishAll = true) }
            ExamReviewIntent.PublishReadyDismissed -> setState { it.copy(confirmPublishAll = false) }
            ExamReviewIntent.PublishReadyConfirmed -> publishReady()
            is ExamReviewIntent.UnpublishRequested -> setState { it.copy(confirmUnpublish = intent.klass) }
            ExamReviewIntent.UnpublishDismissed -> setState { it.copy(confirmUnpublish = null) }
            ExamReviewIntent.UnpublishConfirmed -> unpublish()
            ExamReviewIntent.EditRequested -> openEdit()
            ExamReviewIntent.EditDismissed -> setState { it.copy(editing = false) }
            is ExamReviewIntent.EditName -> setState { it.copy(editName = intent.value, editError = null) }
            is ExamReviewIntent.EditWeight -> setState {
                // Keeps only digits and dots, at most 6 characters, so "a12.5%" becomes "12.5" and
                // "100.0000" becomes "100.00"; each keystroke also clears the edit error.
                it.copy(editWeight = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6), editError = null)
            }
            is ExamReviewIntent.EditFormat -> setState { it.copy(editFormat = intent.value) }
            is ExamReviewIntent.EditScale -> setState { it.copy(editScaleId = intent.id) }
            ExamReviewIntent.EditSaved -> saveEdit()
            ExamReviewIntent.DeleteRequested -> setState { it.copy(confirmDelete = true) }
            ExamReviewIntent.DeleteDismissed -> setState { it.copy(confirmDelete = false) }
            ExamReviewIntent.DeleteConfirmed -> delete()
            ExamReviewIntent.DismissNotice -> setState { it.copy(notice = null) }
        }
    }

    fun load(quiet: Boolean = false) {
        // The full loading state shows only while there is no review yet; a refresh over an
        // existing review keeps it on screen and only clears the old error.
        if (!quiet) setState { it.copy(loading = it.review == null, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The exam feeds the Edit prefill; a failed exam read doesn't stop the
            // review from showing. Both reads run together.
            val examCall = async { exams.exam(examId) }
            val reviewCall = async { exams.review(examId) }
            // Both calls are already running, so awaiting the exam first does not delay the review
            // request.
            val examResult = examCall.await()
            val result = reviewCall.await()
            when (result) {
                is AppResult.Success -> {
                    // Classes that weren't in the previously loaded review have just
                    // joined the exam; tell the user their teachers can enter marks.
                    val before = currentState.review?.classes?.map { it.classId }?.toSet()
                    // before is null on the first load, so that load never raises a notice.
                    // Example: a previous review of classes {1, 2} and a new one of {1, 2, 3}
                    // gives added = [class 3].
                    val added = before?.let { prev ->
                        result.data.classes.filter { it.classId !in prev }
                    } ?: emptyList()
                    setState {
                        it.copy(
                            loading = false,
                            exam = (examResult as? AppResult.Success)?.data ?: it.exam,
                            review = result.data,
                            notice = if (added.isEmpty()) it.notice
                                else addedNotice(added.map { a -> a.label }),
                        )
                    }
                    // Count the classes of this academic year in scope that aren't
                    // sitting this exam.
                    if (currentState.canManage) countClassesNotInExam(result.data)
                }
                is AppResult.Failure -> setState {
                    // On failure the previously shown review stays in state, and only the error is
                    // set.
                    it.copy(loading = false, error = result.error.message)
                }
            }
        }
    }

    /** The "mark entry is open for them now" message, for one added class or several. */
    private fun addedNotice(names: List<String>): String {
        // Example: ["7A", "7B", "8C"] gives "7A, 7B and 8C added. Their teachers can enter marks
        // now."; with a single name the sentence uses "Its". It is only called with a non-empty
        // list.
        val list = if (names.size == 1) names.first()
            else names.dropLast(1).joinToString(", ") + " and " + names.last()
        return "$list added. ${if (names.size == 1) "Its" else "Their"} teachers can enter marks now."
    }

    /**
     * Runs inside the load coroutine, so cancelling that load also cancels this count. If the
     * class list fails, it returns early and notInExam keeps its old value.
     */
    private suspend fun countClassesNotInExam(review: ExamReview) {
        // All listed classes of the exam's year in scope, compared by id with the
        // classes the exam covers.
        val all = classRepository.list(null, campusId(), review.academicYear)
            .let { (it as? AppResult.Success)?.data }?.items ?: return
        // Example: 10 listed classes, 7 of them covered by the exam, gives notInExam = 3.
        val covered = review.classes.map { it.classId }.toSet()
        setState { it.copy(notInExam = all.count { klass -> klass.id !in covered }) }
    }

    /** Shows the fresh review after a publish-state change and announces the change. */
    private fun apply(result: AppResult<ExamReview>, done: String) {
        // Used by publish, bulk publish and unpublish. Both branches clear busyClassId. On failure
        // the review is left as it was and nothing is announced.
        when (result) {
            is AppResult.Success -> {
                setState { it.copy(review = result.data, busyClassId = null, notice = done) }
                dataChanges.notifyExamsChanged()
            }
            is AppResult.Failure -> setState {
                it.copy(busyClassId = null, error = result.error.message)
            }
        }
    }

    private fun publish(classId: Long) {
        // Taps made while another publish-state action is running are ignored.
        if (currentState.busyClassId != null) return
        // "Class" is used in the notice when the id is not found in the loaded review.
        val label = currentState.review?.classes?.firstOrNull { it.classId == classId }?.label ?: "Class"
        setState { it.copy(busyClassId = classId, error = null) }
        viewModelScope.launch {
            apply(exams.publishClass(examId, classId), "$label published. Parents can see it now.")
        }
    }

    /** Publishes each ready class in turn, stopping at the first failure. */
    private fun publishReady() {
        if (currentState.busyClassId != null) return
        // The ready list is captured before any publish, so later review updates cannot change
        // which classes this loop goes through.
        val ready = currentState.ready
        // -1 sets the busy guard without matching a single class.
        setState { it.copy(confirmPublishAll = false, busyClassId = -1, error = null) }
        viewModelScope.launch {
            var last: AppResult<ExamReview>? = null
            var published: ExamReview? = null
            for (klass in ready) {
                last = exams.publishClass(examId, klass.classId)
                // Each publish returns the updated review; published keeps the one from the last
                // class that succeeded.
                if (last is AppResult.Failure) break
                published = (last as? AppResult.Success)?.data
            }
            // When the loop stopped partway, the classes that did publish are shown and announced
            // before apply adds the error. If the very first class fails, published is null and
            // nothing is shown.
            if (last is AppResult.Failure) published?.let { p ->
                setState { it.copy(review = p) }
                dataChanges.notifyExamsChanged()
            }
            // With no ready classes, last stays null: busy is cleared, with no notice and no
            // change announced. On a failure, the error is shown over the review from the last
            // class that did publish.
            last?.let {
                // Reached with a success only when every ready class published. Example: 3 classes
                // gives "3 classes published. Parents can see them now."
                apply(it, "${ready.size} ${if (ready.size == 1) "class" else "classes"} published. Parents can see them now.")
            } ?: setState { it.copy(busyClassId = null) }
        }
    }

    private fun unpublish() {
        if (currentState.busyClassId != null) return
        // Needs the class stored by UnpublishRequested; the dialog is closed in the same step that
        // sets the busy guard.
        val klass = currentState.confirmUnpublish ?: return
        setState { it.copy(confirmUnpublish = null, busyClassId = klass.classId, error = null) }
        viewModelScope.launch {
            apply(exams.unpublishClass(examId, klass.classId), "${klass.label} taken back from parents.")
        }
    }

    private fun openEdit() {
        // Edit does nothing until an exam read has succeeded at least once.
        val exam = currentState.exam ?: return
        setState {
            it.copy(
                editing = true,
                editName = exam.name,
                editWeight = exam.weightPercent?.asShare().orEmpty(),
                editFormat = exam.resultFormat,
                editScaleId = exam.gradeScaleId,
                editError = null,
            )
        }
        // Grade scales are fetched only while the list is empty, so a failed fetch is simply
        // retried the next time Edit is opened.
        if (currentState.scales.isEmpty()) {
            viewModelScope.launch {
                (exams.gradeScales(campusId(), "SCHOLASTIC") as? AppResult.Success)?.let {
                    setState { s -> s.copy(scales = it.data) }
                }
            }
        }
    }

    private fun saveEdit() {
        val state = currentState
        val exam = state.exam ?: return
        // A blank name is rejected before any request is made, and the edit dialog stays open.
        if (state.editName.isBlank()) { setState { it.copy(editError = "Give the exam a name") }; return }
        setState { it.copy(savingEdit = true, editError = null) }
        // The request uses the state captured when Save was pressed. A blank weight is sent as "0"
        // and compared against the same format used for the prefill, so an untouched weight is
        // sent as null.
        viewModelScope.launch {
            // Send only the fields that changed; dropping the scale asks for it to be cleared.
            when (val result = exams.updateExamSetup(
                examId,
                state.editName.trim().takeIf { it != exam.name },
                state.editWeight.ifBlank { "0" }.takeIf { it != exam.weightPercent?.asShare() },
                state.editFormat.takeIf { it != exam.resultFormat },
                state.editScaleId,
                state.editScaleId == null && exam.gradeScaleId != null,
            )) {
                is AppResult.Success -> {
                    // Storing the returned exam means a reopened Edit prefills from the saved
                    // values.
                    setState { it.copy(savingEdit = false, editing = false, exam = result.data, notice = "Exam updated") }
                    dataChanges.notifyExamsChanged()
                    // A quiet reload brings in any review changes caused by the new setup without
                    // showing the loading state.
                    load(quiet = true)
                }
                is AppResult.Failure -> setState {
                    it.copy(savingEdit = false, editError = result.error.message)
                }
            }
        }
    }

    private fun delete() {
        // Setting -1 makes the publish actions ignore taps while the delete runs.
        setState { it.copy(confirmDelete = false, busyClassId = -1) }
        viewModelScope.launch {
            when (val result = exams.deleteExam(examId)) {
                is AppResult.Success -> {
                    dataChanges.notifyExamsChanged()
                    // On success busyClassId stays at -1; the Deleted effect is left for the
                    // screen to handle.
                    sendEffect(ExamReviewEffect.Deleted)
                }
                is AppResult.Failure -> setState { it.copy(busyClassId = null, error = result.error.message) }
            }
        }
    }
}
