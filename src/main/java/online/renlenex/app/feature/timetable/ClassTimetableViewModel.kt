/*
 * Drives the class timetable screen: the screen sends intents to onIntent, and each intent either
 * changes the state directly or starts a coroutine against the timetable repository. Results come
 * back as new state, plus one-off effects for errors, saves and documents to open. Viewing loads
 * one class at a time through load. Editing copies the saved entries into per-slot drafts, the
 * cell editor reads and writes those drafts, and save sends the whole draft week in one request.
 * The permission, class list and bell schedules are read once at start, a change to exams reloads
 * the class, and saves and schedule moves announce a timetable change to other screens.
 */
package online.renlenex.app.feature.timetable

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.TimetableRepository

/**
 * One class's week: shows the saved timetable, and in edit mode keeps a draft per cell until the
 * whole week is saved. Teacher clashes the server reports come back as per-cell labels.
 */
class ClassTimetableViewModel(
    private val timetableRepository: TimetableRepository,
    private val classRepository: ClassRepository,
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<ClassTimetableState, ClassTimetableIntent, ClassTimetableEffect>(ClassTimetableState()) {

    /**
     * The running timetable fetch; load cancels it before starting another, so a slow reply for
     * the previous class cannot overwrite the class now selected.
     */
    private var loadJob: Job? = null
    /**
     * The running busy-teacher check for the open cell; loadCopyBusy cancels it before each new
     * check, so only the latest teacher and cell fill copyBusy.
     */
    private var copyBusyJob: Job? = null

    /**
     * With no signed-in user the permission check gives null, which is not true, so canEdit stays
     * false.
     */
    init {
        setState { it.copy(canEdit = authRepository.currentUser()?.can("MANAGE_TIMETABLE") == true) }
        // Failures of either call are dropped by the safe cast, leaving classes or schedules as
        // they were; the two calls run one after the other in a single coroutine.
        viewModelScope.launch {
            (classRepository.list(null, campusId()) as? AppResult.Success)?.let { r ->
                setState { it.copy(classes = r.data.items) }
            }
            (timetableRepository.slots(campusId()) as? AppResult.Success)?.let { r ->
                setState { it.copy(schedules = r.data.schedules) }
            }
        }
        // Subjects given to the class elsewhere reach the cell sheet.
        viewModelScope.launch { dataChanges.examsChanged.collect { load() } }
    }

    /**
     * Every user action arrives here; most only reshape the state, while load, openCell, save,
     * print and moveSchedule also reach the repositories.
     */
    override fun onIntent(intent: ClassTimetableIntent) {
        when (intent) {
            is ClassTimetableIntent.SelectClass -> if (intent.classId != currentState.classId) {
                // Picking a different class drops the old timetable and leaves edit mode, so
                // drafts keyed by the previous class's slots cannot be saved against the new one;
                // picking the same class does nothing.
                setState { it.copy(classId = intent.classId, timetable = null, editing = false, drafts = emptyMap(), editingSlotId = null) }
                load()
            }
            is ClassTimetableIntent.SelectDay -> setState { it.copy(selectedDay = intent.day) }
            // The window shows two days, so a step moves by a whole pair.
            ClassTimetableIntent.PrevPair -> movePair(-2)
            ClassTimetableIntent.NextPair -> movePair(2)
            // Drafts are keyed by periodSlotId and seeded from the saved entries, so a cell with
            // no entry has no draft until it is edited; without a loaded timetable the drafts
            // start empty, and without canEdit the state is left unchanged.
            ClassTimetableIntent.StartEditing -> setState { s ->
                if (!s.canEdit) s
                else s.copy(
                    editing = true,
                    drafts = s.timetable?.entries.orEmpty().associate {
                        it.periodSlotId to CellDraft(it.subjectId, it.subjectName, it.teacherId, it.teacherName, it.note)
                    },
                )
            }
            // Clash labels belong to the drafts being thrown away, so they are cleared with them.
            ClassTimetableIntent.CancelEditing -> setState {
                it.copy(editing = false, drafts = emptyMap(), editingSlotId = null, clashes = emptyMap(), clashMessage = null)
            }
            is ClassTimetableIntent.OpenCell -> openCell(intent.slotId)
            ClassTimetableIntent.CloseCell -> closeCell()
            is ClassTimetableIntent.SetSubject ->
                editCell(intent.slotId) { it.copy(subjectId = intent.subjectId, subjectName = intent.subjectName) }
            is ClassTimetableIntent.SetTeacher -> {
                // This edit must land first, because loadCopyBusy reads the teacher from the
                // current draft of the open cell.
                editCell(intent.slotId) { it.copy(teacherId = intent.teacherId, teacherName = intent.teacherName) }
                // Only the open cell has copy targets, so a teacher set on any other cell needs no
                // new busy check.
                if (intent.slotId == currentState.editingSlotId) loadCopyBusy()
            }
            is ClassTimetableIntent.SetNote -> editCell(intent.slotId) { it.copy(note = intent.note) }
            is ClassTimetableIntent.ClearCell -> editCell(intent.slotId) { CellDraft() }
            is ClassTimetableIntent.ToggleCopyDay -> setState {
                // Tapping a day adds it to the copy set, or removes it when it is already there.
                it.copy(copyDays = if (intent.day in it.copyDays) it.copyDays - intent.day else it.copyDays + intent.day)
            }
            ClassTimetableIntent.Save -> save()
            ClassTimetableIntent.Print -> print()
            is ClassTimetableIntent.ChooseSchedule ->
                setState { it.copy(pendingScheduleId = intent.scheduleId, pendingScheduleIsDefault = intent.isDefault) }
            ClassTimetableIntent.ConfirmSchedule -> moveSchedule()
            ClassTimetableIntent.CancelSchedule -> setState { it.copy(pendingScheduleId = null, pendingScheduleIsDefault = false) }
            ClassTimetableIntent.Retry -> load()
            ClassTimetableIntent.DismissError -> setState { it.copy(errorMessage = null, clashMessage = null) }
        }
    }

    /**
     * Without a selected class there is nothing to fetch. Subjects are fetched before the
     * timetable, and a failed subjects call gives an empty list rather than an error.
     */
    private fun load() {
        val classId = currentState.classId ?: return
        loadJob?.cancel()
        setState { it.copy(loading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            val subjects = (examRepository.classSubjects(classId) as? AppResult.Success)?.data.orEmpty()
            when (val r = timetableRepository.classTimetable(classId)) {
                is AppResult.Success -> setState { s ->
                    val days = r.data.workingDays
                    // Keep the chosen day while the week still has it, else open on the first working day.
                    val day = s.selectedDay.takeIf { it in days } ?: days.firstOrNull() ?: 1
                    // Example: selected day 6 with working days 1 to 5 opens on day 1; an empty
                    // week falls back to day 1. The pair window restarts on that same day.
                    s.copy(loading = false, timetable = r.data, subjects = subjects, selectedDay = day, pairStartDay = day)
                }
                is AppResult.Failure -> {
                    // The message is kept in state for the banner and also sent as an effect, with
                    // a fixed text when the error has none.
                    setState { it.copy(loading = false, errorMessage = r.error.message) }
                    sendEffect(ClassTimetableEffect.Error(r.error.message ?: "Could not load the timetable"))
                }
            }
        }
    }

    /** Moves the two-day window by [by] working days, staying inside the week. */
    private fun movePair(by: Int) = setState { s ->
        val days = s.workingDays
        // Example: working days 1 to 5, window on day 5 (index 4), step +2 gives 6, clamped to 3,
        // so the window opens on day 4 and still shows two days. A start day not in the list
        // counts as index 0. With one day or none the clamp gives 0, and an empty list keeps the
        // current start day.
        val index = (days.indexOf(s.pairStartDay).coerceAtLeast(0) + by).coerceIn(0, (days.size - 2).coerceAtLeast(0))
        s.copy(pairStartDay = days.getOrElse(index) { s.pairStartDay })
    }

    /**
     * Outside edit mode edits are ignored. A cell without a draft starts from an empty CellDraft.
     * Every edit clears the server's clash labels, since they described the drafts as they were
     * when saved.
     */
    private fun editCell(slotId: Long, change: (CellDraft) -> CellDraft) = setState { s ->
        if (!s.editing) s else s.copy(drafts = s.drafts + (slotId to change(s.drafts[slotId] ?: CellDraft())), clashes = emptyMap())
    }

    /** Opens the editor on [slotId] and asks who is free in that period. */
    private fun openCell(slotId: Long) {
        // Cells open only in edit mode.
        if (!currentState.editing) return
        // Copy choices and busy days from the previously open cell are reset before the teacher
        // lookup starts.
        setState { it.copy(editingSlotId = slotId, teacherChoices = TeacherChoices(slotId, loading = true), copyDays = emptySet(), copyBusy = emptyMap()) }
        viewModelScope.launch {
            // On failure the choices carry only the slot id, so the editor is left with no lists
            // from the server.
            val choices = when (val r = timetableRepository.periodTeachers(slotId)) {
                is AppResult.Success -> TeacherChoices(slotId, free = r.data.free, busy = r.data.busy)
                is AppResult.Failure -> TeacherChoices(slotId)
            }
            // The reply is dropped if another cell was opened, or the editor was closed, while it
            // was on its way.
            setState { if (it.editingSlotId == slotId) it.copy(teacherChoices = choices) else it }
        }
        // Runs alongside the teacher lookup, reading the draft teacher of the cell just opened.
        loadCopyBusy()
    }

    /** For each other day the cell could be copied to, the class its teacher already takes then. */
    private fun loadCopyBusy() {
        // The state is read once here, so the coroutine below compares against the class and
        // teacher as they were when the check started.
        copyBusyJob?.cancel()
        val state = currentState
        val teacherId = state.editingSlotId?.let { state.drafts[it]?.teacherId }
        val targets = state.copyToDays()?.targets.orEmpty()
        // With no teacher in the cell, or no day to copy to, there is nothing to check, and the
        // old busy map is cleared.
        if (teacherId == null || targets.isEmpty()) {
            setState { it.copy(copyBusy = emptyMap(), copyBusyLoading = false) }
            return
        }
        setState { it.copy(copyBusyLoading = true) }
        copyBusyJob = viewModelScope.launch {
            // One periodTeachers call per target day, in turn; a failed call or a teacher free
            // then adds nothing. A match must be the same teacher in a different class, so the
            // class's own lessons never count as busy.
            val busy = targets.mapNotNull { target ->
                val r = timetableRepository.periodTeachers(target.slotId) as? AppResult.Success
                r?.data?.busy?.firstOrNull { it.teacherId == teacherId && it.classId != state.classId }
                    ?.let { target.dayOfWeek to it.classDisplayName }
            }.toMap()
            // Days found busy are taken out of the chosen copy days, so they are not left
            // selected.
            setState { it.copy(copyBusy = busy, copyBusyLoading = false, copyDays = it.copyDays - busy.keys) }
        }
    }

    /** Closes the editor, first copying the cell onto the days chosen for it. */
    private fun closeCell() = setState { s ->
        val source = s.editingSlotId?.let { s.drafts[it] }
        // Copies go only to days both chosen and not busy, and only when the open cell has a
        // draft. Because the copies are added last, they replace any draft already on those slots.
        val copies = if (source == null) emptyMap() else s.copyToDays()?.targets.orEmpty()
            .filter { it.dayOfWeek in s.copyDays && !it.isBusy }
            .associate { it.slotId to source }
        s.copy(drafts = s.drafts + copies, editingSlotId = null, teacherChoices = null, copyDays = emptySet(), copyBusy = emptyMap())
    }

    /**
     * Ignored without a class, while a save is running, or outside edit mode; the state read here
     * is the one submitted, even if it changes while the request runs.
     */
    private fun save() {
        val state = currentState
        val classId = state.classId ?: return
        if (state.saving || !state.editing) return
        setState { it.copy(saving = true, clashes = emptyMap(), clashMessage = null, errorMessage = null) }
        viewModelScope.launch {
            when (val r = timetableRepository.saveClassTimetable(classId, state.submission())) {
                is AppResult.Success -> {
                    // The server's saved timetable replaces the local one, and edit mode ends with
                    // the drafts gone.
                    setState { it.copy(saving = false, timetable = r.data, editing = false, drafts = emptyMap(), editingSlotId = null) }
                    dataChanges.notifyTimetableChanged()
                    sendEffect(ClassTimetableEffect.Saved)
                }
                is AppResult.Failure -> {
                    // Conflict and validation errors carry per-field messages that become cell
                    // clash labels; any other failure has none.
                    val clashes = when (val e = r.error) {
                        is DomainError.Conflict -> e.fieldErrors
                        is DomainError.Validation -> e.fieldErrors
                        else -> emptyMap()
                    }
                    // With clash labels the screen stays in edit mode with the drafts intact so
                    // the cells can be fixed; without them the error goes to the banner and an
                    // effect.
                    if (clashes.isNotEmpty()) {
                        setState { it.copy(saving = false, clashes = clashes, clashMessage = r.error.message) }
                    } else {
                        setState { it.copy(saving = false, errorMessage = r.error.message) }
                        sendEffect(ClassTimetableEffect.Error(r.error.message ?: "Could not save the timetable"))
                    }
                }
            }
        }
    }

    /**
     * The file name is built from the display name of the timetable as loaded when printing
     * started, or an empty name when none is loaded.
     */
    private fun print() {
        val state = currentState
        val classId = state.classId ?: return
        if (!state.canPrint) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val r = timetableRepository.classPrintHtml(classId)) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    val name = state.timetable?.displayName.orEmpty()
                    sendEffect(ClassTimetableEffect.OpenDocument("timetable-$name".printFileSlug(), r.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(ClassTimetableEffect.Error(r.error.message ?: "Couldn't open the timetable"))
                }
            }
        }
    }

    /** Moves the class onto the chosen bell schedule; the default one is sent as none. */
    private fun moveSchedule() {
        // Needs a class and a chosen schedule, and is ignored while a move is running.
        val state = currentState
        val classId = state.classId ?: return
        if (state.pendingScheduleId == null || state.movingSchedule) return
        setState { it.copy(movingSchedule = true) }
        viewModelScope.launch {
            // Choosing the default schedule sends null, so the class goes back to the default
            // timings.
            val scheduleId = state.pendingScheduleId.takeUnless { state.pendingScheduleIsDefault }
            when (val r = timetableRepository.setClassSchedule(classId, scheduleId)) {
                is AppResult.Success -> {
                    // The server's timetable replaces the local one, since the periods follow the
                    // new timings.
                    setState { it.copy(movingSchedule = false, pendingScheduleId = null, pendingScheduleIsDefault = false, timetable = r.data) }
                    dataChanges.notifyTimetableChanged()
                }
                is AppResult.Failure -> {
                    // The choice is cleared so the confirm step closes even though the move
                    // failed.
                    setState { it.copy(movingSchedule = false, pendingScheduleId = null) }
                    sendEffect(ClassTimetableEffect.Error(r.error.message ?: "Could not change the timings"))
                }
            }
        }
    }

    /** Super admins work on the active campus; everyone else on their own. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
}
