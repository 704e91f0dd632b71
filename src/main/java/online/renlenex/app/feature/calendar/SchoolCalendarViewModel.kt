/*
 * Runs the school calendar settings screen, which has a weekly off pattern, a list of dated
 * calendar entries and a one-month preview. Each intent either changes state directly or calls a
 * private action that talks to CalendarRepository inside viewModelScope. The pattern is edited as
 * a draft next to the last saved copy, and entries are edited through a nullable editor draft.
 * After any successful save or delete, the other screens are told the calendar changed, and the
 * affected lists and the preview are fetched again. Every request is scoped by campusId().
 */
package online.renlenex.app.feature.calendar

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.SchoolCalendar
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository

class SchoolCalendarViewModel(
    private val calendarRepository: CalendarRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<SchoolCalendarState, SchoolCalendarIntent, SchoolCalendarEffect>(SchoolCalendarState()) {

    init {
        // Permission is read once, when the model is built, and is never recomputed. savePattern
        // checks it before saving.
        setState { it.copy(canEdit = authRepository.currentUser()?.can("MANAGE_TIMETABLE") ?: false) }
        load()
    }

    override fun onIntent(intent: SchoolCalendarIntent) {
        when (intent) {
            is SchoolCalendarIntent.TogglePattern -> togglePattern(intent.dayOfWeek, intent.week)
            SchoolCalendarIntent.SavePattern -> savePattern()
            // Throws away unsaved toggles by copying back the offs from the last load or save.
            SchoolCalendarIntent.ResetPattern -> setState { it.copy(draft = it.weekly.offs) }
            SchoolCalendarIntent.SeedFromBellSchedule -> seed()
            SchoolCalendarIntent.DismissSeed -> setState { it.copy(seedDismissed = true) }

            SchoolCalendarIntent.PrevMonth -> changeMonth(currentState.previewMonth.minusMonth())
            SchoolCalendarIntent.NextMonth -> changeMonth(currentState.previewMonth.plusMonth())

            SchoolCalendarIntent.AddEntry -> setState {
                // A new entry starts with the preview month's date string as its start and no id.
                it.copy(editing = EntryDraft(startDate = it.previewMonth.toString()), fieldErrors = emptyMap())
            }
            is SchoolCalendarIntent.EditEntry -> setState { state ->
                val entry = state.entries.firstOrNull { it.id == intent.id } ?: return@setState state
                // Reached only when the id matches a loaded entry; an unknown id returns the state
                // unchanged.
                state.copy(
                    editing = EntryDraft(
                        id = entry.id,
                        name = entry.name,
                        startDate = entry.startDate,
                        endDate = entry.endDate,
                        multiDay = !entry.isSingleDay,
                        kind = entry.kind,
                    ),
                    fieldErrors = emptyMap(),
                )
            }
            is SchoolCalendarIntent.DraftName -> editDraft { it.copy(name = intent.value) }
            is SchoolCalendarIntent.DraftStart -> editDraft { draft ->
                val end = if (draft.multiDay && draft.endDate.isNotBlank() && draft.endDate >= intent.value) draft.endDate else intent.value
                // The end date is kept only for a multi-day draft whose end is still on or after
                // the new start. Otherwise it follows the start. ISO date strings compare in date
                // order, so with end day 10, moving the start to day 12 makes the end day 12.
                draft.copy(startDate = intent.value, endDate = end)
            }
            is SchoolCalendarIntent.DraftEnd -> editDraft { it.copy(endDate = intent.value) }
            SchoolCalendarIntent.ToggleMultiDay -> editDraft {
                val nowMulti = !it.multiDay
                // Turning multi-day on with a blank end seeds the end with the start. Turning it
                // off leaves endDate as it was.
                it.copy(multiDay = nowMulti, endDate = if (nowMulti && it.endDate.isBlank()) it.startDate else it.endDate)
            }
            is SchoolCalendarIntent.DraftKind -> editDraft { it.copy(kind = intent.kind) }
            SchoolCalendarIntent.SaveEntry -> saveEntry()
            SchoolCalendarIntent.DeleteEntry -> deleteEntry()
            SchoolCalendarIntent.DismissEditor -> setState { it.copy(editing = null, fieldErrors = emptyMap()) }

            SchoolCalendarIntent.DismissError -> setState { it.copy(errorMessage = null) }
            // Retry reruns the full load, including the pattern, the entries and the preview.
            SchoolCalendarIntent.Retry -> load()
        }
    }

    /**
     * When no editor is open, the draft stays null, but field errors are still cleared.
     */
    private fun editDraft(change: (EntryDraft) -> EntryDraft) =
        setState { it.copy(editing = it.editing?.let(change), fieldErrors = emptyMap()) }

    /**
     * A null week means the day is off every week, and a number means one week of the month.
     * Toggling an exact match removes it. Adding an every-week off drops that day's single-week
     * offs, and adding a single week drops that day's every-week off. For example, a draft holding
     * (7, null) becomes (7, 2) after toggling day 7 week 2.
     */
    private fun togglePattern(day: Int, week: Int?) = setState { state ->
        val exists = state.draft.any { it.dayOfWeek == day && it.weekOfMonth == week }
        val removed = state.draft.filterNot { it.dayOfWeek == day && it.weekOfMonth == week }
        val next = when {
            exists -> removed
            week == null -> removed.filterNot { it.dayOfWeek == day } + WeeklyOff(day, null)
            else -> removed.filterNot { it.dayOfWeek == day && it.weekOfMonth == null } + WeeklyOff(day, week)
        }
        state.copy(draft = next)
    }

    /**
     * Replaces any draft offs on the seed days with every-week offs, then saves right away. If
     * savePattern refuses, the changed draft stays unsaved.
     */
    private fun seed() {
        val days = currentState.seedDays
        if (days.isEmpty()) return
        setState { state ->
            val day = state.draft.filterNot { it.dayOfWeek in days }
            state.copy(draft = day + days.map { WeeklyOff(it, null) })
        }
        savePattern()
    }

    private fun savePattern() {
        // Prevents double submission and keeps users without permission from saving.
        if (currentState.savingPattern || !currentState.canEdit) return
        setState { it.copy(savingPattern = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = calendarRepository.saveWeeklyOffs(currentState.draft, campusId())) {
                is AppResult.Success -> {
                    // Both the saved copy and the draft take the stored result, so the draft
                    // matches what the server kept.
                    setState { it.copy(savingPattern = false, weekly = result.data, draft = result.data.offs) }
                    calendarChanged()
                    loadPreview()
                    sendEffect(SchoolCalendarEffect.Message("Weekly off saved"))
                }
                is AppResult.Failure -> {
                    setState { it.copy(savingPattern = false, errorMessage = result.error.message) }
                    // The banner may get a null message, so the snackbar falls back to a fixed
                    // text.
                    sendEffect(SchoolCalendarEffect.Message(result.error.message ?: "Could not save the weekly off"))
                }
            }
        }
    }

    private fun saveEntry() {
        val draft = currentState.editing ?: return
        if (currentState.savingEntry) return
        // Validation runs locally before any request. The end check applies only to multi-day
        // drafts with an end set, and it compares ISO strings.
        val errors = buildMap {
            if (draft.name.isBlank()) put("name", "Give it a name")
            if (draft.startDate.isBlank()) put("startDate", "Pick a date")
            if (draft.multiDay && draft.endDate.isNotBlank() && draft.endDate < draft.startDate) {
                put("endDate", "End must be on or after the start")
            }
        }
        if (errors.isNotEmpty()) {
            setState { it.copy(fieldErrors = errors) }
            return
        }

        setState { it.copy(savingEntry = true, fieldErrors = emptyMap(), errorMessage = null) }
        viewModelScope.launch {
            // The draft is captured before launch, so edits made while saving do not change this
            // request. The note is always sent as null.
            val result = calendarRepository.saveDay(
                id = draft.id,
                name = draft.name.trim(),
                startDate = draft.startDate,
                endDate = draft.effectiveEnd,
                kind = draft.kind,
                note = null,
                campusId = campusId(),
            )
            when (result) {
                is AppResult.Success -> {
                    setState { it.copy(savingEntry = false, editing = null) }
                    calendarChanged()
                    loadEntries()
                    loadPreview()
                    sendEffect(SchoolCalendarEffect.Message(if (draft.isNew) "Added to the calendar" else "Saved"))
                }
                is AppResult.Failure -> {
                    val error = result.error
                    setState {
                        it.copy(
                            savingEntry = false,
                            fieldErrors = (error as? DomainError.Validation)?.fieldErrors ?: emptyMap(),
                            errorMessage = error.message,
                        )
                    }
                }
            }
        }
    }

    private fun deleteEntry() {
        // Only an editor holding an id, meaning a saved entry, can be deleted.
        val id = currentState.editing?.id ?: return
        if (currentState.deleting) return
        setState { it.copy(deleting = true) }
        viewModelScope.launch {
            when (val result = calendarRepository.deleteDay(id)) {
                is AppResult.Success -> {
                    setState { it.copy(deleting = false, editing = null) }
                    calendarChanged()
                    loadEntries()
                    loadPreview()
                    sendEffect(SchoolCalendarEffect.Message("Removed"))
                }
                is AppResult.Failure -> {
                    setState { it.copy(deleting = false, errorMessage = result.error.message) }
                    sendEffect(SchoolCalendarEffect.Message(result.error.message ?: "Could not remove it"))
                }
            }
        }
    }

    private fun changeMonth(month: LocalDate) {
        // Clears the old month's preview before the fetch, so it is never shown under the new
        // month.
        setState { it.copy(previewMonth = month, preview = SchoolCalendar.Empty, previewLoaded = false) }
        loadPreview()
    }

    // -- Loading ------------------------------------------------------------

    private fun load() {
        setState { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = calendarRepository.weeklyOffs(campusId())) {
                is AppResult.Success -> setState {
                    it.copy(loading = false, weekly = result.data, draft = result.data.offs)
                }
                is AppResult.Failure -> setState { it.copy(loading = false, errorMessage = result.error.message) }
            }
            // Entries and the preview load after the pattern request, whatever its outcome.
            loadEntries()
            loadPreview()
        }
    }

    private fun loadEntries() {
        viewModelScope.launch {
            when (val result = calendarRepository.days(campusId(), null, null)) {
                is AppResult.Success -> setState { it.copy(entries = result.data) }
                is AppResult.Failure -> if (currentState.entries.isEmpty()) {
                    setState { it.copy(errorMessage = result.error.message) }
                }
            }
        }
    }

    private fun loadPreview() {
        // The month is captured before launching so the request matches the month that was
        // selected. A failure leaves previewLoaded false.
        val month = currentState.previewMonth
        viewModelScope.launch {
            when (val result = calendarRepository.calendar(campusId(), month.startOfMonth().toString(), month.endOfMonth().toString())) {
                is AppResult.Success -> setState {
                    // The result is kept only if the month has not changed. For example, if March
                    // is requested and the user moves to April before it returns, previewMonth no
                    // longer equals March and the result is dropped.
                    if (it.previewMonth == month) it.copy(preview = result.data, previewLoaded = true) else it
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    /** Tells the attendance and timetable screens that the calendar changed. */
    private fun calendarChanged() {
        // Both attendance and timetable listeners are notified on every successful pattern save,
        // entry save or delete.
        dataChanges.notifyAttendanceChanged()
        dataChanges.notifyTimetableChanged()
    }

    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // Only super admins send the active campus id. Every other user, or no user, sends null.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }
}
