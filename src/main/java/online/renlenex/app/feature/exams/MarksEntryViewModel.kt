/*
 * Holds the marks-grid state for one exam and class: it loads the roster and a grade scale, turns
 * user intents into cell edits, and saves, submits or sends back papers through ExamRepository.
 * onIntent either copies state directly or calls a helper. edit, applyGrace and fillBlanksAbsent
 * write into values and add cells to dirty, which save later reads and clears. save takes a
 * snapshot of the dirty cells before its request and, on success, clears only the cells whose
 * values have not changed since, so edits made during a save stay pending. A successful save,
 * submit or send-back each call dataChanges.notifyExamsChanged.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.GradeBand
import online.renlenex.app.domain.model.MarkEntry
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Flattens the roster into per-cell mark values. */
internal fun MarksRoster.toValues(): Map<MarkCell, MarkValue> = buildMap {
    // Each mark of each roster entry is keyed by (studentId, paperId, componentId), and a later
    // mark for the same cell overwrites an earlier one. Null marks, grace and reason become empty
    // strings, while grade and state are copied unchanged.
    for (entry in this@toValues.entries) {
        for (mark in entry.marks) {
            put(
                MarkCell(entry.studentId, mark.paperId, mark.componentId),
                MarkValue(
                    marks = mark.marks?.trimTrailingZeroes() ?: "",
                    grade = mark.grade,
                    state = mark.state,
                    grace = mark.graceMarks?.trimTrailingZeroes() ?: "",
                    graceReason = mark.graceReason ?: "",
                ),
            )
        }
    }
}

/**
 * Only strings containing a dot are trimmed, so "100" keeps its zeros, "45.50" becomes "45.5" and
 * "40.0" becomes "40." and then "40".
 */
private fun String.trimTrailingZeroes(): String =
    if ('.' in this) trimEnd('0').trimEnd('.') else this

/**
 * Marks grid: cells are (student × paper), and a split paper owns one
 * cell per component. Local edits mark cells dirty until they are saved;
 * submitting with unsaved edits saves first.
 */
class MarksEntryViewModel(
    private val examId: Long,
    private val classId: Long,
    private val preselectedPaperId: Long?,
    private val examRepository: ExamRepository,
    private val dataChanges: DataChanges,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<MarksEntryState, MarksEntryIntent, MarksEntryEffect>(
    MarksEntryState(canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") ?: false),
) {

    /**
     * Holds the latest save coroutine. save cancels it before it launches a new one.
     */
    private var saveJob: Job? = null

    /**
     * Loading starts at construction, so the screen fetches data without waiting for a Load
     * intent.
     */
    init {
        load()
    }

    override fun onIntent(intent: MarksEntryIntent) {
        when (intent) {
            // Both Load and Retry rerun load, which keeps the paper that is already selected.
            MarksEntryIntent.Load, MarksEntryIntent.Retry -> load()
            is MarksEntryIntent.PaperSelected -> setState {
                // Clears the component so that a component chosen under the previous paper does
                // not carry over.
                copy(paperId = intent.paperId, componentId = null)
            }
            is MarksEntryIntent.ComponentSelected -> setState {
                copy(componentId = intent.componentId)
            }
            is MarksEntryIntent.MarksChanged -> edit(intent.studentId, intent.paperId, intent.componentId) {
                // Digits and decimal points only.
                MarkValue(marks = intent.value.filter { it.isDigit() || it == '.' }, state = "ENTERED")
            }
            is MarksEntryIntent.GradeChanged -> edit(intent.studentId, intent.paperId, null) {
                // Picking the current grade again clears the cell.
                if (grade == intent.grade) MarkValue() else MarkValue(grade = intent.grade)
            }
            is MarksEntryIntent.AbsentToggled -> edit(intent.studentId, intent.paperId, intent.componentId) {
                // Both branches build a new MarkValue, so fields that are not passed, such as
                // grade and grace, take MarkValue's defaults rather than keeping the old values.
                if (isAbsent) MarkValue()
                else MarkValue(marks = "", state = "ABSENT")
            }
            is MarksEntryIntent.StateChanged -> edit(intent.studentId, intent.paperId, intent.componentId) {
                // Choosing ENTERED resets the cell to a default MarkValue. Any other state
                // replaces the whole value with one holding only that state.
                if (intent.state == "ENTERED") {
                    MarkValue()
                } else {
                    MarkValue(state = intent.state)
                }
            }
            is MarksEntryIntent.GraceRequested -> setState {
                // Opens the grace editor for the cell and fills the drafts from the cell's current
                // grace and reason, or with empty strings if the cell has no value yet.
                copy(
                    graceFor = intent.cell,
                    graceDraft = values[intent.cell]?.grace.orEmpty(),
                    graceReasonDraft = values[intent.cell]?.graceReason.orEmpty(),
                )
            }
            is MarksEntryIntent.GraceDraftChanged -> setState {
                // A null field in the intent leaves that draft unchanged, so one intent can update
                // the marks or the reason alone. Marks are filtered to digits and dots, as in
                // MarksChanged.
                copy(
                    graceDraft = intent.marks?.filter { it.isDigit() || it == '.' } ?: graceDraft,
                    graceReasonDraft = intent.reason ?: graceReasonDraft,
                )
            }
            MarksEntryIntent.GraceConfirmed -> applyGrace()
            is MarksEntryIntent.FillBlanksAbsent -> fillBlanksAbsent(intent.allPapers)
            MarksEntryIntent.Save -> requestSave(thenSubmit = false)
            // When there are unsaved edits, submitting goes through requestSave with thenSubmit
            // set, so the submit happens only after the save succeeds.
            MarksEntryIntent.SubmitRequested -> if (currentState.hasUnsaved) {
                requestSave(thenSubmit = true)
            } else {
                submit()
            }
            is MarksEntryIntent.ReasonChanged -> setState { copy(reasonDraft = intent.value) }
            // A blank reason is ignored and the dialog stays open. The trimmed reason is sent with
            // the save, and thenSubmit is false on this path.
            MarksEntryIntent.ReasonConfirmed -> if (currentState.reasonDraft.isNotBlank()) {
                setState { copy(askReason = false) }
                save(reason = currentState.reasonDraft.trim(), thenSubmit = false)
            }
            MarksEntryIntent.ReasonDismissed -> setState { copy(askReason = false) }
            MarksEntryIntent.SendBackRequested -> setState {
                // Opening the send-back dialog always starts from an empty note.
                copy(askSendBack = true, sendBackDraft = "")
            }
            is MarksEntryIntent.SendBackNoteChanged -> setState {
                // The note is cut to its first 300 characters.
                copy(sendBackDraft = intent.value.take(300))
            }
            MarksEntryIntent.SendBackConfirmed -> sendBack()
            MarksEntryIntent.SendBackDismissed -> setState { copy(askSendBack = false) }
            MarksEntryIntent.DismissNotice -> setState { copy(notice = null) }
            MarksEntryIntent.DiscardRequested -> setState { copy(confirmDiscard = true) }
            MarksEntryIntent.DiscardDismissed -> setState { copy(confirmDiscard = false) }
            MarksEntryIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    /**
     * Sets the loading flag, fetches the roster and, whatever the roster result, then fetches the
     * co-scholastic grade scale in the same coroutine.
     */
    private fun load() {
        setState { copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = examRepository.marks(examId, classId)) {
                is AppResult.Success -> setState {
                    // The paper is chosen in this order: the one already selected, then
                    // preselectedPaperId if the roster contains it, then the first paper, then
                    // null. For example, preselected 7 with papers [3, 5] gives 3. Values are
                    // rebuilt and dirty is cleared, so a reload drops unsaved edits.
                    val firstPaper = paperId
                        ?: preselectedPaperId?.takeIf { id -> result.data.papers.any { it.id == id } }
                        ?: result.data.papers.firstOrNull()?.id
                    copy(
                        isLoading = false,
                        roster = result.data,
                        paperId = firstPaper,
                        values = result.data.toValues(),
                        dirty = emptySet(),
                    )
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = result.error.message) }
            }
            // Grade labels come from the default co-scholastic scale.
            // Non-critical: a failure just means no grade suggestions.
            val campusId = if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
            // Only a super admin sends the active campus id; every other user sends null.
            when (val grades = examRepository.gradeScales(campusId, "CO_SCHOLASTIC")) {
                is AppResult.Success -> setState {
                    // Falls back to the first scale when none is marked default. With no scales at
                    // all, the grade list becomes empty.
                    val scale = grades.data.firstOrNull { it.isDefault } ?: grades.data.firstOrNull()
                    copy(coScholasticGrades = scale?.bands?.map(GradeBand::grade).orEmpty())
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    /** Applies [change] to the cell, marking it dirty; no-op once not editable. */
    private fun edit(studentId: Long, paperId: Long, componentId: Long?, change: MarkValue.() -> MarkValue) {
        // When the state is not editable, the intent is dropped before any cell is built.
        if (!currentState.editable) return
        val cell = MarkCell(studentId, paperId, componentId)
        // change is applied to valueOf for the cell. Every edit sets saveState back to Idle and
        // clears only this cell's inline error.
        setState {
            copy(
                values = values + (cell to valueOf(studentId, paperId, componentId).change()),
                dirty = dirty + cell,
                saveState = SaveState.Idle,
                cellErrors = cellErrors - cell,
            )
        }
    }

    private fun applyGrace() {
        // Grace applies only when a cell is targeted and canApplyGrace holds. On success, graceFor
        // is set to null, which closes the editor, and both drafts are emptied.
        val cell = currentState.graceFor ?: return
        if (!currentState.canApplyGrace) return
        setState {
            // Unlike the toggle intents, grace is merged into the existing value with copy, so the
            // marks, grade and state are kept.
            val current = values[cell] ?: MarkValue()
            copy(
                values = values + (cell to current.copy(grace = graceDraft, graceReason = graceReasonDraft)),
                dirty = dirty + cell,
                saveState = SaveState.Idle,
                graceFor = null,
                graceDraft = "",
                graceReasonDraft = "",
            )
        }
    }

    /**
     * Marks every blank cell in the chosen scope ABSENT.
     * Filled cells are never overwritten.
     */
    private fun fillBlanksAbsent(allPapers: Boolean) {
        val current = currentState
        // Builds (paperId, componentId) pairs. A split paper gives one pair per component and any
        // other paper gives one pair with a null component. For example, paper A unsplit and paper
        // B split into components 1 and 2 give (A, null), (B, 1), (B, 2).
        val cells = if (allPapers) {
            current.papers.flatMap { paper ->
                val components = if (paper.isSplit) paper.components.map { it.id } else listOf(null)
                components.map { paper.id to it }
            }
        } else {
            val paper = current.paper ?: return
            if (paper.isSplit) {
                // For a split paper, filling needs a selected component; without one, nothing
                // happens.
                val component = current.component ?: return
                listOf(paper.id to component.id)
            } else {
                listOf(paper.id to null)
            }
        }
        if (cells.isEmpty()) return
        // Crosses every roster student with every pair. A missing value counts as a default
        // MarkValue, and only cells that are not isEntered are kept. For example, 30 students and
        // 3 pairs give up to 90 cells.
        val blanks = current.roster?.entries.orEmpty().flatMap { student ->
            cells.map { (paperId, componentId) -> MarkCell(student.studentId, paperId, componentId) }
        }.filter { !(current.values[it] ?: MarkValue()).isEntered }
        // When no cell is blank, the state is not touched, so saveState stays as it was.
        if (blanks.isEmpty()) return
        setState {
            copy(
                values = values + blanks.associateWith { MarkValue(state = "ABSENT") },
                dirty = dirty + blanks,
                saveState = SaveState.Idle,
            )
        }
    }

    private fun requestSave(thenSubmit: Boolean) {
        // Unsaved changes on a published class need a reason before saving.
        if (currentState.classPublished && currentState.hasUnsaved) {
            setState { copy(askReason = true, reasonDraft = "") }
            return
        }
        save(reason = null, thenSubmit = thenSubmit)
    }

    private fun save(reason: String?, thenSubmit: Boolean) {
        val current = currentState
        // The order of this list fixes the entries[i] index sent to the server, and toCellErrors
        // uses that index to map validation errors back to cells.
        val cells = current.dirty.toList()
        // Returns when nothing is dirty or a save is already running.
        if (cells.isEmpty() || current.saveState == SaveState.Saving) return

        // A cell with no value is sent as a default MarkValue. Trimmed blank strings are sent as
        // null.
        val entries = cells.map { cell ->
            val value = current.values[cell] ?: MarkValue()
            MarkEntry(
                studentId = cell.studentId,
                paperId = cell.paperId,
                componentId = cell.componentId,
                marks = value.marks.trim().ifBlank { null },
                grade = value.grade?.trim()?.ifBlank { null },
                state = value.state,
                isAbsent = value.isAbsent,
                graceMarks = value.grace.trim().ifBlank { null },
                graceReason = value.graceReason.trim().ifBlank { null },
            )
        }

        // Old cell errors and the banner are cleared before the request, so a failure shows only
        // the new errors.
        setState { copy(saveState = SaveState.Saving, cellErrors = emptyMap(), errorMessage = null) }
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            when (val result = examRepository.saveMarks(examId, classId, entries, reason)) {
                is AppResult.Success -> {
                    setState {
                        // A sent cell counts as saved only if its value still matches what was
                        // sent. Cells edited while the request ran stay dirty and keep the state
                        // Idle instead of Saved.
                        val saved = cells.filter { values[it] == current.values[it] }.toSet()
                        // dirty here is the live set, unlike current. For example, if {A, B} were
                        // sent, B was edited during the request and C was newly edited, then saved
                        // is {A} and remaining is {B, C}.
                        val remaining = dirty - saved
                        copy(
                            // Only clear what was saved; edits made meanwhile stay dirty.
                            dirty = remaining,
                            saveState = if (remaining.isNotEmpty()) SaveState.Idle else SaveState.Saved,
                        )
                    }
                    // Notification happens after the state is updated and before any follow-up
                    // submit.
                    dataChanges.notifyExamsChanged()
                    // The submit runs only when the updated state reports no unsaved edits.
                    if (thenSubmit && !currentState.hasUnsaved) submit()
                }
                is AppResult.Failure -> {
                    // Indexed field paths of validation errors become per-cell inline errors.
                    val fieldErrors = (result.error as? DomainError.Validation)
                        ?.let { toCellErrors(it, cells) }
                        .orEmpty()
                    // dirty is left unchanged, so the next save resends the same cells. The banner
                    // shows the server message when no cell maps, the single field message when
                    // one cell maps, and a count such as "3 marks need fixing" when more cells
                    // map.
                    setState {
                        copy(
                            saveState = SaveState.Failed,
                            cellErrors = fieldErrors,
                            errorMessage = if (fieldErrors.isEmpty()) result.error.message
                            else if (fieldErrors.size == 1) fieldErrors.values.first()
                            else "${fieldErrors.size} marks need fixing — see the fields in red",
                        )
                    }
                }
            }
        }
    }

    /** Sends the selected paper back to the teacher with the drafted note, then refreshes the roster. */
    private fun sendBack() {
        val current = currentState
        // Needs a selected paper and canSendBack. The request is made per subject
        // (paper.subjectId).
        val paper = current.paper ?: return
        if (!current.canSendBack) return
        val note = current.sendBackDraft
        // The dialog closes before the request, so a failure shows only errorMessage;
        // sendBackDraft keeps the note until SendBackRequested clears it.
        setState { copy(askSendBack = false, reviewing = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = examRepository.sendBack(examId, classId, paper.subjectId, note)) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            reviewing = false,
                            notice = "${paper.subjectName} sent back to the teacher.",
                        )
                    }
                    dataChanges.notifyExamsChanged()
                    // Only the roster is refreshed, so grid values and dirty cells stay as they
                    // are.
                    reloadRoster()
                }
                is AppResult.Failure -> setState { copy(reviewing = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun submit() {
        // Needs a selected paper and canSubmit, and submits by the paper's subjectId. reviewing
        // stays true until the request returns.
        val paper = currentState.paper ?: return
        if (!currentState.canSubmit) return
        setState { copy(reviewing = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = examRepository.submitPaper(examId, classId, paper.subjectId)) {
                is AppResult.Success -> {
                    setState { copy(reviewing = false, notice = "${paper.subjectName} submitted. The office reviews and publishes it.") }
                    dataChanges.notifyExamsChanged()
                    reloadRoster()
                }
                is AppResult.Failure -> setState { copy(reviewing = false, errorMessage = result.error.message) }
            }
        }
    }

    /** Refreshes the roster after a submit/send-back without re-marking the screen loading. */
    private suspend fun reloadRoster() {
        // A failure is ignored. values and dirty are not rebuilt here, unlike in load.
        val result = examRepository.marks(examId, classId)
        if (result is AppResult.Success) setState { copy(roster = result.data) }
    }

    /** `entries[i].field` → the matching row in the request the server validated. */
    private fun toCellErrors(error: DomainError.Validation, cells: List<MarkCell>): Map<MarkCell, String> =
        error.fieldErrors.entries.mapNotNull { (field, message) ->
            val index = field.substringAfter("entries[", "").substringBefore(']').toIntOrNull()
            // "entries[2].marks" becomes "2].marks", then "2", which maps to cells[2]. A field
            // without "entries[" gives an empty string and therefore a null index, and an
            // out-of-range index is dropped by getOrNull. When two errors map to one cell, toMap
            // keeps the last one.
            cells.getOrNull(index ?: return@mapNotNull null)?.let { it to message }
        }.toMap()
}
