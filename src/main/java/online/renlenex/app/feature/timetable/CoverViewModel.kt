/*
 * ViewModel for a screen that arranges cover for one teacher's lessons on one day. The screen
 * calls open, SelectDate or Retry to set teacherId and onDate and then reload, which fetches a
 * CoverDay into state. FindCover opens a picker and loads free candidates for one lesson; Assign
 * and SaveReason both go through assign; Remove undoes a cover; Print fetches a cover sheet as
 * HTML. The loadJob and candidatesJob fields let a newer request cancel an older one, and the
 * shared assigning flag keeps assign and remove from overlapping.
 */
package online.renlenex.app.feature.timetable

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TimetableRepository

/**
 * Cover arrangement for one teacher's day.
 *
 * Re-bound by [open] when the selected teacher/date change. Every assignment/removal is announced
 * via [DataChanges]. The shared campus filter ([CampusRepository.activeCampusId]) is passed on
 * print (super-admin only).
 */
class CoverViewModel(
    private val timetableRepository: TimetableRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<CoverState, CoverIntent, CoverEffect>(CoverState()) {

    /** Point the screen at a specific teacher+date. Idempotent for the same selection. */
    fun open(teacherId: Long, date: String? = null) {
        val s = currentState
        // A null date keeps the current onDate, so open(5) with teacher 5 already selected returns
        // early, while a new teacher or a new date starts a reload.
        if (s.teacherId == teacherId && s.onDate == (date ?: s.onDate)) return
        // Clearing day keeps the previous selection's board from showing while the new one loads.
        setState { it.copy(teacherId = teacherId, onDate = date ?: it.onDate, day = null) }
        reload()
    }

    override fun onIntent(intent: CoverIntent) {
        when (intent) {
            is CoverIntent.SelectDate -> {
                setState { it.copy(onDate = intent.date, day = null) }
                reload()
            }
            is CoverIntent.FindCover -> openPicker(intent.entryId)
            CoverIntent.ClosePicker ->
                setState {
                    // If a candidates request is still running, its later success is dropped by
                    // the pickingFor check in openPicker, because pickingFor is now null.
                    it.copy(pickingFor = null, candidates = null, candidatesLoading = false, reasonOpen = false, reasonDraft = "")
                }
            is CoverIntent.Assign -> assign(intent.entryId, intent.substituteTeacherId, reason = null)
            CoverIntent.OpenReason -> setState { it.copy(reasonOpen = true) }
            is CoverIntent.SetReason -> setState { it.copy(reasonDraft = intent.text) }
            CoverIntent.SaveReason -> {
                val s = currentState
                // A reason can only be saved while the picker is open on a lesson; a draft of only
                // spaces trims to empty and is ignored.
                val id = s.pickingFor?.timetableEntryId ?: return
                val reason = s.reasonDraft.trim()
                if (reason.isEmpty()) return
                // A null substitute together with a reason records the lesson as handled without a
                // named teacher.
                assign(id, substituteTeacherId = null, reason = reason)
            }
            is CoverIntent.Remove -> remove(intent.coverId)
            CoverIntent.Print -> print()
            CoverIntent.Retry -> reload()
            CoverIntent.DismissError -> setState { it.copy(errorMessage = null) }
        }
    }

    fun reload() {
        // Until open has set a teacher, reload does nothing.
        val teacherId = currentState.teacherId ?: return
        val date = currentState.onDate
        // Cancelling the previous load stops a slow response for an earlier teacher or date from
        // overwriting the newer one.
        loadJob?.cancel()
        setState { it.copy(loading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            // The date may still be null here; on success the onDate returned with the day is
            // stored, so the state then holds a concrete date.
            when (val r = timetableRepository.coverDay(teacherId, date)) {
                is AppResult.Success ->
                    setState { it.copy(loading = false, day = r.data, onDate = r.data.onDate, errorMessage = null) }
                is AppResult.Failure -> {
                    setState { it.copy(loading = false, errorMessage = r.error.message) }
                    // The raw message, which may be null, goes into state, while the effect always
                    // carries text, falling back to a default.
                    sendEffect(CoverEffect.Error(r.error.message ?: "Could not load the day"))
                }
            }
        }
    }

    /** Open the cover picker for the absent lesson and fetch who is free. */
    private fun openPicker(entryId: Long) {
        // An entry id that is not among the current lessons opens no picker.
        val absent = currentState.lessons.firstOrNull { it.timetableEntryId == entryId } ?: return
        val date = currentState.onDate
        // Only the newest candidates request should be able to fill the picker.
        candidatesJob?.cancel()
        setState {
            it.copy(
                pickingFor = absent,
                candidates = null,
                reasonDraft = "",
                reasonOpen = false,
                candidatesLoading = true,
            )
        }
        // candidatesLoading is set true above and set false when this request finishes, whether it
        // succeeds or fails.
        candidatesJob = viewModelScope.launch {
            when (val r = timetableRepository.coverCandidates(entryId, date)) {
                is AppResult.Success ->
                    // Ignore a stale response if the picker moved to another lesson meanwhile.
                    setState {
                        if (it.pickingFor?.timetableEntryId != entryId) it
                        else it.copy(candidates = r.data, candidatesLoading = false)
                    }
                is AppResult.Failure -> {
                    // This clears the loading flag even if the picker has since moved to another
                    // lesson.
                    setState { it.copy(candidatesLoading = false) }
                    sendEffect(CoverEffect.Error(r.error.message ?: "Could not load who is free"))
                }
            }
        }
    }

    /**
     * Assign either [substituteTeacherId] or [reason]. On success the refreshed board is adopted,
     * the picker is closed, and the user is told who covers the lesson.
     */
    private fun assign(entryId: Long, substituteTeacherId: Long?, reason: String?) {
        // Assigning needs a known date; with onDate still null the request is not sent.
        val date = currentState.onDate ?: return
        // The assigning flag is shared with remove, so a second tap is ignored until the first
        // request finishes.
        if (currentState.assigning) return
        setState { it.copy(assigning = true) }
        viewModelScope.launch {
            when (val r = timetableRepository.assignCover(entryId, date, substituteTeacherId, reason)) {
                is AppResult.Success -> {
                    setState {
                        it.copy(
                            assigning = false,
                            day = r.data,
                            pickingFor = null,
                            candidates = null,
                            reasonOpen = false,
                            reasonDraft = "",
                        )
                    }
                    // Other timetable readers are notified only after this screen has adopted the
                    // new board.
                    dataChanges.notifyTimetableChanged()
                    // The confirmation text is built from the returned board, not from the
                    // candidate that was tapped.
                    sendEffect(CoverEffect.Assigned(assignedMessage(r.data, entryId)))
                }
                is AppResult.Failure -> {
                    setState { it.copy(assigning = false) }
                    sendEffect(CoverEffect.Error(r.error.message ?: "Could not arrange cover"))
                }
            }
        }
    }

    /** Undo a cover and adopt the refreshed board. */
    private fun remove(coverId: Long) {
        // This uses the same guard as assign, so an undo cannot overlap an assignment.
        if (currentState.assigning) return
        setState { it.copy(assigning = true) }
        viewModelScope.launch {
            when (val r = timetableRepository.removeCover(coverId)) {
                is AppResult.Success -> {
                    setState { it.copy(assigning = false, day = r.data) }
                    // Refresh other timetable reads.
                    dataChanges.notifyTimetableChanged()
                }
                is AppResult.Failure -> {
                    setState { it.copy(assigning = false) }
                    sendEffect(CoverEffect.Error(r.error.message ?: "Could not undo that"))
                }
            }
        }
    }

    private fun print() {
        val s = currentState
        // When the state does not allow printing, no request is made.
        if (!s.canPrint) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            // The request uses the snapshot s taken before setState, so the date printed is the
            // one selected at the time of the tap.
            when (val r = timetableRepository.coverPrintHtml(s.onDate, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    // With a null date the name starts as "cover-" before printFileSlug is
                    // applied.
                    sendEffect(CoverEffect.OpenDocument("cover-${s.onDate.orEmpty()}".printFileSlug(), r.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(CoverEffect.Error(r.error.message ?: "Couldn't open the cover sheet"))
                }
            }
        }
    }

    private fun assignedMessage(day: CoverDay, entryId: Long): String {
        // The lesson is looked up in the refreshed board. If it is missing or its cover label is
        // blank, the message is "Cover arranged"; otherwise it reads "<label> — <class name>".
        val lesson = day.periods.firstOrNull { it.timetableEntryId == entryId }
        val who = lesson?.cover?.label.orEmpty()
        return if (who.isBlank()) "Cover arranged"
        else "$who — ${lesson?.classDisplayName.orEmpty()}"
    }

    /**
     * For a user who is not a super-admin, or when there is no current user, this gives null, so
     * the print is not filtered by campus.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /**
     * These hold the latest launched jobs so reload and openPicker can cancel them; assign, remove
     * and print launch jobs that are not tracked here.
     */
    private var loadJob: Job? = null
    private var candidatesJob: Job? = null
}
