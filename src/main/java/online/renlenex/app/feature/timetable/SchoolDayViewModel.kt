/*
 * Holds one editable week of bell-schedule slots, keyed by weekday 1 to 7, and turns each
 * SchoolDayIntent into a new state through setState. Most edits go through editDay, which replaces
 * only the selected day's list and clears field errors. Loads and saves run in viewModelScope
 * against the repository. A save runs in two passes: a dry run that may stop at pendingDrop, then
 * a real write whose server copy becomes both days and original. A stale load for a schedule that
 * is no longer picked is discarded.
 */
package online.renlenex.app.feature.timetable

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TimetableRepository

/**
 * Edits the periods and breaks of each weekday for the selected bell schedule and saves them.
 * A save first runs as a dry run so entries it would drop can be confirmed before they go.
 */
class SchoolDayViewModel(
    private val timetableRepository: TimetableRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<SchoolDayState, SchoolDayIntent, SchoolDayEffect>(SchoolDayState()) {

    /**
     * Runs once, when the view model is built, with scheduleId still at its SchoolDayState
     * default.
     */
    init {
        load()
    }

    override fun onIntent(intent: SchoolDayIntent) {
        when (intent) {
            is SchoolDayIntent.SelectDay -> setState { copy(selectedDay = intent.day) }
            // Appends a 40-minute period after the last slot, or at 08:00 on an empty day; breaks
            // don't count towards the number. Example: two periods, the last ending at 09:20,
            // gives "Period 3" from 09:20 to 10:00.
            SchoolDayIntent.AddPeriod -> editDay { slots ->
                val start = slots.lastOrNull()?.endTime ?: "08:00"
                val number = slots.count { !it.isBreak } + 1
                slots + SlotDraft("Period $number", start, addMinutes(start, 40))
            }
            is SchoolDayIntent.SetStart -> editSlot(intent.index) { it.copy(startTime = intent.value) }
            is SchoolDayIntent.SetEnd -> editSlot(intent.index) { it.copy(endTime = intent.value) }
            is SchoolDayIntent.SetLabel -> editSlot(intent.index) { it.copy(label = intent.value) }
            is SchoolDayIntent.ToggleBreak -> editSlot(intent.index) { it.copy(isBreak = !it.isBreak) }
            is SchoolDayIntent.RemovePeriod -> editDay { slots ->
                slots.filterIndexed { i, _ -> i != intent.index }
            }
            is SchoolDayIntent.MovePeriod -> editDay { slots ->
                reflow(move(slots, intent.index, intent.by))
            }
            SchoolDayIntent.CopyToAllDays -> setState {
                val source = days[selectedDay].orEmpty()
                // True when every day other than the selected one is empty, whether or not the
                // selected day has slots.
                val blankWeek = (1..7).none { it != selectedDay && days[it].orEmpty().isNotEmpty() }
                copy(days = days.mapValues { (day, slots) ->
                    when {
                        day == selectedDay -> slots
                        // With a blank week, days 1 to 6 get the source and day 7 keeps its empty
                        // list. Only days already present as keys in the map are visited.
                        blankWeek -> if (day <= 6) source else slots // a fresh week runs Mon–Sat
                        slots.isEmpty() -> slots
                        else -> source // replace only days that already have periods
                    }
                })
            }
            // Appends a 20-minute break after the last slot, or at 08:00 on an empty day.
            SchoolDayIntent.AddBreak -> editDay { slots ->
                val start = slots.lastOrNull()?.endTime ?: "08:00"
                slots + SlotDraft("Short break", start, addMinutes(start, 20), true)
            }
            // Only raises the confirmation; the day is not touched until ConfirmCloseDay.
            SchoolDayIntent.CloseDayClicked -> setState { copy(confirmingCloseDay = true) }
            SchoolDayIntent.CancelCloseDay -> setState { copy(confirmingCloseDay = false) }
            SchoolDayIntent.ConfirmCloseDay -> {
                setState { copy(confirmingCloseDay = false) }
                // Cleared locally only; nothing is saved until Save.
                editDay { emptyList() }
            }
            // Prefills the dialog from the state's slots; the result replaces any quick-set draft
            // already open.
            SchoolDayIntent.QuickSetClicked -> setState { copy(quickSet = quickSetFrom(slots)) }
            is SchoolDayIntent.QuickSetChanged -> setState { copy(quickSet = intent.draft) }
            SchoolDayIntent.ConfirmQuickSet -> {
                // Built before the dialog is cleared; an empty build closes the dialog and leaves
                // the day as it was.
                val built = currentState.quickSet?.build().orEmpty()
                setState { copy(quickSet = null) }
                if (built.isNotEmpty()) editDay { built }
            }
            SchoolDayIntent.DismissQuickSet -> setState { copy(quickSet = null) }
            is SchoolDayIntent.SelectSchedule -> {
                // Picking the schedule already shown does nothing, so no reload is started.
                if (intent.scheduleId != currentState.scheduleId) {
                    // load() reads the schedule id from state, so set it first.
                    setState { copy(scheduleId = intent.scheduleId) }
                    load()
                }
            }
            SchoolDayIntent.AddScheduleClicked ->
                setState { copy(namingSchedule = true, newScheduleName = "") }
            is SchoolDayIntent.NewScheduleNameChanged ->
                setState { copy(newScheduleName = intent.value) }
            SchoolDayIntent.DismissNewSchedule ->
                setState { copy(namingSchedule = false, newScheduleName = "") }
            SchoolDayIntent.ConfirmNewSchedule -> createSchedule()
            // Save always starts with a dry run; only ConfirmDrop writes without one.
            SchoolDayIntent.Save -> save(dryRun = true)
            SchoolDayIntent.ConfirmDrop -> save(dryRun = false)
            SchoolDayIntent.CancelDrop -> setState { copy(pendingDrop = null) }
            SchoolDayIntent.Retry -> load()
            SchoolDayIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    /**
     * Swaps in the transformed list for the selected day only, so other days are untouched. Field
     * errors are cleared on every edit, so errors from the last save no longer show against slots
     * that have since changed.
     */
    private fun editDay(transform: (List<SlotDraft>) -> List<SlotDraft>) {
        setState {
            val day = selectedDay
            copy(days = days + (day to transform(days[day].orEmpty())), fieldErrors = emptyMap())
        }
    }

    private fun createSchedule() {
        val name = currentState.newScheduleName.trim()
        // A blank or whitespace-only name is ignored, and so is a second confirm while a save or
        // create is still running.
        if (name.isEmpty() || currentState.saving) return
        setState { copy(saving = true) }
        viewModelScope.launch {
            // Passes null as the schedule id along with the trimmed name and the campus from
            // campusId.
            when (val r = timetableRepository.saveSchedule(null, name, campusId())) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            saving = false, scheduleId = r.data.id,
                            namingSchedule = false, newScheduleName = "",
                        )
                    }
                    // Runs after scheduleId is set to the new schedule, so the reload fetches that
                    // schedule's week.
                    load()
                }
                is AppResult.Failure -> {
                    setState { copy(saving = false, errorMessage = r.error.message) }
                    // Error text goes to both state and a one-off effect; the effect falls back to
                    // a fixed message when the error has none.
                    sendEffect(SchoolDayEffect.Error(r.error.message ?: "Could not create the school day"))
                }
            }
        }
    }

    private fun load() {
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            // Captured when the coroutine starts, so a later SelectSchedule can be spotted once
            // the request returns.
            val requested = currentState.scheduleId
            val r = timetableRepository.slots(campusId(), requested)
            // A newer pick replaced this schedule; its load fills the screen instead.
            if (currentState.scheduleId != requested) return@launch
            when (r) {
                is AppResult.Success -> {
                    val week = r.data
                    // Builds all seven days, so a day missing from the response becomes an empty
                    // list rather than an absent key.
                    val loaded = (1..7).associateWith { day ->
                        week.day(day)?.slots.orEmpty().map {
                            SlotDraft(it.label, it.startTime, it.endTime, it.isBreak)
                        }
                    }
                    // Only a week where all seven days are empty counts as fresh; one slot on any
                    // day keeps the loaded week as it is.
                    val fresh = loaded.values.all { it.isEmpty() }
                    val days = if (fresh) {
                        // Only the working copy gets the starter day; original stays all empty,
                        // so it differs from what was loaded.
                        mapOf(1 to starterDay()) + (2..7).associateWith { emptyList<SlotDraft>() }
                    } else {
                        loaded
                    }
                    // scheduleId takes the id the server reports, which may differ from the one
                    // requested. The first-day lookup goes in key order 1 to 7, so it opens on the
                    // lowest weekday with slots.
                    setState {
                        copy(
                            loading = false,
                            schedules = week.schedules,
                            scheduleId = week.scheduleId,
                            days = days,
                            original = loaded,
                            // Open on the first day that has periods, or day 1.
                            selectedDay = days.keys.firstOrNull { days[it].orEmpty().isNotEmpty() } ?: 1,
                        )
                    }
                }
                is AppResult.Failure ->
                    setState { copy(loading = false, errorMessage = r.error.message) }
            }
        }
    }

    /** With dryRun the save first reports which entries it would drop. */
    private fun save(dryRun: Boolean) {
        // A save already in flight blocks both Save and ConfirmDrop.
        if (currentState.saving) return
        write(dryRun)
    }

    /**
     * Kept apart from save because the follow-up real write starts while saving is still true, and
     * save's guard would block it. Failure clears pendingDrop, so a rejected confirm closes the
     * drop prompt.
     */
    private fun write(dryRun: Boolean) {
        setState { copy(saving = true, fieldErrors = emptyMap(), errorMessage = null) }
        viewModelScope.launch {
            // submission() is read from the state at the moment the coroutine runs.
            when (val r = timetableRepository.saveSlots(
                currentState.submission(),
                campusId(),
                currentState.scheduleId,
                dryRun,
            )) {
                is AppResult.Success -> if (dryRun && r.data.droppedEntries > 0) {
                    // Nothing has saved. Surface exactly what would be lost before it can be.
                    setState {
                        // saving drops back to false so ConfirmDrop can start the real write.
                        copy(
                            saving = false,
                            pendingDrop = PendingDrop(r.data.droppedEntries, r.data.droppedBy),
                        )
                    }
                } else if (dryRun) {
                    // Nothing would be dropped, so save for real.
                    write(dryRun = false)
                } else {
                    // Rebuild the days from what the server returned.
                    val refreshed = (1..7).associateWith { day ->
                        r.data.days.firstOrNull { it.dayOfWeek == day }
                            ?.slots.orEmpty().map {
                                // Days missing from the server's reply become empty lists, as in
                                // load.
                                SlotDraft(it.label, it.startTime, it.endTime, it.isBreak)
                            }
                    }
                    // original is set to the same days, so the screen holds no unsaved edits after
                    // a real save. scheduleId keeps the current id when the server returns none.
                    setState {
                        copy(
                            saving = false,
                            schedules = r.data.schedules,
                            scheduleId = r.data.scheduleId ?: scheduleId,
                            days = refreshed,
                            original = refreshed,
                            pendingDrop = null,
                        )
                    }
                    // Sent only after a real write succeeds, never after a dry run.
                    dataChanges.notifyTimetableChanged()
                    sendEffect(SchoolDayEffect.Saved(r.data.droppedEntries))
                }
                is AppResult.Failure -> {
                    // Only a validation error carries per-field errors; any other failure leaves
                    // fieldErrors empty.
                    val fields = (r.error as? DomainError.Validation)?.fieldErrors.orEmpty()
                    setState {
                        copy(
                            saving = false, fieldErrors = fields,
                            errorMessage = r.error.message, pendingDrop = null,
                        )
                    }
                    sendEffect(SchoolDayEffect.Error(r.error.message ?: "Could not save the school day"))
                }
            }
        }
    }

    /**
     * An index outside the day changes no slot, though the edit still clears field errors through
     * editDay.
     */
    private fun editSlot(index: Int, transform: (SlotDraft) -> SlotDraft) {
        editDay { slots -> slots.mapIndexed { i, s -> if (i == index) transform(s) else s } }
    }

    /** Super admins work on the active campus; everyone else on their own. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /** Prefills the quick-set dialog from the day being edited. */
    private fun quickSetFrom(slots: List<SlotDraft>): QuickSetDraft {
        // Example: P1 08:00–08:40, P2 08:40–09:20, a break 09:20–09:40, P3 09:40–10:20 gives start
        // 08:00, length 40, count 3, two before the break and a 20-minute break.
        val teaching = slots.filter { !it.isBreak }
        if (teaching.isEmpty()) return QuickSetDraft()
        val firstBreak = slots.indexOfFirst { it.isBreak }
        // Taken from the first slot even if that slot is a break.
        val start = slots.first().startTime
        val length = minutesBetween(teaching.first().startTime, teaching.first().endTime)
            ?.takeIf { it > 0 } ?: DEFAULT_LENGTH_MINUTES
        val count = teaching.size
        // With no break, beforeBreak is 0.
        val beforeBreak = if (firstBreak < 0) 0 else slots.take(firstBreak).count { !it.isBreak }
        val breakLength = slots.firstOrNull { it.isBreak }
            ?.let { minutesBetween(it.startTime, it.endTime) }
            ?.takeIf { it > 0 } ?: DEFAULT_BREAK_MINUTES
        return QuickSetDraft(start, length, count, beforeBreak, breakLength)
    }

    private companion object {
        const val DEFAULT_START = "08:00"
        const val DEFAULT_LENGTH_MINUTES = 40
        const val DEFAULT_BREAK_MINUTES = 20
        const val SATURDAY = 6

        /** Default day for an empty week: five periods with a short break after the second. */
        fun starterDay(): List<SlotDraft> {
            // Produces P1 08:00–08:40, P2 08:40–09:20, a break 09:20–09:40, then P3 to P5 ending
            // at 11:40.
            val slots = mutableListOf<SlotDraft>()
            var t = "08:00"
            repeat(6) { index ->
                val isBreak = index == 2
                val end = addMinutes(t, if (isBreak) 20 else 40)
                slots += SlotDraft(
                    if (isBreak) "Short break" else "Period ${slots.count { !it.isBreak } + 1}",
                    t, end, isBreak = isBreak,
                )
                t = end
            }
            return slots
        }

        /** Lays the slots back to back from the earliest start, keeping each slot's length. */
        fun reflow(slots: List<SlotDraft>): List<SlotDraft> {
            // One malformed or zero-length slot leaves the whole day unchanged, as does an empty
            // list.
            val durations = slots.map { minutesBetween(it.startTime, it.endTime) }
            if (durations.any { it == null || it <= 0 }) return slots
            // Anchor on the earliest-starting period rather than the one in position 0,
            // so after a move the day carries on from where it opens.
            var cursor = slots.minOfOrNull { it.startTime } ?: return slots
            // Example: after moving P2 (08:40–09:20) above P1 (08:00–08:40), the anchor is 08:00,
            // so P2 becomes 08:00–08:40 and P1 becomes 08:40–09:20.
            return slots.mapIndexed { i, s ->
                val d = durations[i]!!
                val end = addMinutes(cursor, d)
                s.copy(startTime = cursor, endTime = end).also { cursor = end }
            }
        }

        /**
         * A negative by moves the slot earlier. A source or target outside the list returns the
         * list unchanged.
         */
        fun move(slots: List<SlotDraft>, index: Int, by: Int): List<SlotDraft> {
            val dest = index + by
            if (index !in slots.indices || dest !in slots.indices) return slots
            val out = slots.toMutableList()
            val moved = out.removeAt(index)
            out.add(dest, moved)
            return out
        }

        /** Whole minutes between two "HH:mm" wall times, or null if either is malformed. */
        fun minutesBetween(from: String, to: String): Int? {
            // Any parts after the second colon are ignored, so "08:00:30" reads as 08:00.
            fun parse(t: String): Int? {
                val parts = t.trim().split(":")
                val h = parts.getOrNull(0)?.toIntOrNull() ?: return null
                val m = parts.getOrNull(1)?.toIntOrNull() ?: return null
                return if (h in 0..23 && m in 0..59) h * 60 + m else null
            }
            val a = parse(from) ?: return null
            val b = parse(to) ?: return null
            // Negative when the second time is earlier. Example: "09:20" to "08:40" gives -40.
            return b - a
        }

        /**
         * Unlike minutesBetween, this does not trim or range-check its input. A time that doesn't
         * parse is returned as it was.
         */
        fun addMinutes(time: String, minutes: Int): String {
            val parts = time.split(":")
            val h = parts.getOrNull(0)?.toIntOrNull() ?: return time
            val m = parts.getOrNull(1)?.toIntOrNull() ?: return time
            // Clamped at 23:59 so the result never rolls past midnight. Example: "23:30" plus 40
            // minutes gives "23:59".
            val total = (h * 60 + m + minutes).coerceAtMost(23 * 60 + 59)
            return "${(total / 60).toString().padStart(2, '0')}:${(total % 60).toString().padStart(2, '0')}"
        }
    }
}
