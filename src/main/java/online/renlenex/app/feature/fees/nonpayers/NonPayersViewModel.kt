/*
 * Drives the non-payers screen: each intent updates the immutable state through setState and,
 * where the list depends on it, calls load. load fetches the whole list in one request and cancels
 * any earlier fetch, so only the newest sort or filter reaches the state. The selection is a set
 * of student ids that each reload trims to the students still listed. Sending takes two steps:
 * SendRequested opens a confirmation, then SendConfirmed calls send, which emits a Sent or Error
 * effect and reloads after a success.
 */
package online.renlenex.app.feature.fees.nonpayers

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationSummary
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.NotificationRepository

/**
 * Owns the non-payers list and the per-student reminder selection, and sends the reminder for the
 * selected students.
 */
class NonPayersViewModel(
    private val dashboardRepository: DashboardRepository,
    private val notificationRepository: NotificationRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    dataChanges: DataChanges,
) : MviViewModel<NonPayersState, NonPayersIntent, NonPayersEffect>(NonPayersState()) {

    init {
        // canSend is read once, at construction, from the user signed in at that moment; nothing
        // later recomputes it.
        setState { copy(canSend = authRepository.currentUser()?.can("SEND_ALERTS") == true) }
        load()
        // Repull when student data changes, and again when the day turns.
        viewModelScope.launch { dataChanges.studentsChanged.collect { load() } }
        // The rollover callback ignores both of its arguments and only reloads.
        viewModelScope.launch { watchDayRollover { _, _ -> load() } }
    }

    override fun onIntent(intent: NonPayersIntent) {
        when (intent) {
            NonPayersIntent.Load -> load()
            is NonPayersIntent.SortChanged -> {
                setState { copy(sort = intent.sort) }
                // Re-fetch in the new order.
                load()
            }
            is NonPayersIntent.ClassFilterChanged -> {
                // The selection is cleared because the ids picked under the old class would not
                // belong to the new list.
                setState { copy(classId = intent.classId, selected = emptySet()) }
                load()
            }
            is NonPayersIntent.ToggleStudent -> setState {
                // Flips one id: with {4, 7} selected, toggling 7 gives {4} and toggling 9 gives
                // {4, 7, 9}.
                val next = if (intent.studentId in selected) selected - intent.studentId
                else selected + intent.studentId
                copy(selected = next)
            }
            is NonPayersIntent.SelectAll -> setState {
                // Selecting all copies the state's selectableIds rather than every listed student.
                copy(selected = if (intent.selected) selectableIds else emptySet())
            }
            NonPayersIntent.SendRequested ->
                if (currentState.selected.isNotEmpty()) setState { copy(confirming = true) }
            NonPayersIntent.SendDismissed -> setState { copy(confirming = false) }
            NonPayersIntent.SendConfirmed -> send()
        }
    }

    /**
     * Holds the running fetch, so the next load can cancel it before its older result overwrites
     * newer state.
     */
    private var loadJob: Job? = null

    fun load() {
        setState { copy(loading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The whole list in one page.
            val result = dashboardRepository.nonPayers(
                campusId(),
                currentState.classId,
                currentState.sort,
                size = PAGE_SIZE,
            )
            when (result) {
                is AppResult.Success -> setState {
                    val data = result.data
                    // classOptions come from the response only when no class filter is set, so a
                    // filtered load keeps the options from the last unfiltered one. The selection
                    // is intersected with the new ids: {1, 2, 3} against a list of 2, 3 and 5
                    // leaves {2, 3}.
                    copy(
                        loading = false,
                        list = data,
                        classOptions = if (classId == null) data.byClass else classOptions,
                        // Drop any selection the reload no longer lists.
                        selected = selected.intersect(data.students.map { s -> s.studentId }.toSet()),
                    )
                }
                is AppResult.Failure -> setState { copy(loading = false, errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Sends one reminder for the selected students in a single call.
     */
    private fun send() {
        // The ids are copied before the coroutine starts, so toggles made while sending don't
        // change the batch.
        val ids = currentState.selected.toList()
        if (ids.isEmpty()) return
        // The dialog closes and sending is set before the request, and a success or a failure
        // clears sending again.
        setState { copy(confirming = false, sending = true) }
        viewModelScope.launch {
            val result = notificationRepository.notifyReminders(
                campusId = campusId(),
                dryRun = false,
                studentIds = ids,
            )
            when (result) {
                is AppResult.Success -> {
                    // The selection is cleared only on success; after a failure it stays, so the
                    // same batch can be sent again.
                    setState { copy(sending = false, selected = emptySet()) }
                    sendEffect(NonPayersEffect.Sent(result.data.describe()))
                    // Repull the list.
                    load()
                }
                is AppResult.Failure -> {
                    setState { copy(sending = false) }
                    sendEffect(NonPayersEffect.Error(result.error.message ?: "Couldn't send the reminder"))
                }
            }
        }
    }

    /**
     * The campus this view is about: only a super admin passes the active campus, everyone else passes null.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private companion object {
        /** Large enough to fetch the whole list in one page. */
        const val PAGE_SIZE = 500
    }
}

/** Headline for the notification report, e.g. "Sent to 3 parents · 1 skipped". */
fun NotificationSummary.describe(): String {
    // When nothing was sent or queued, only the detail or the fallback is shown, and the skipped
    // and failed counts are left out.
    if (queued == 0 && sent == 0) {
        return detail ?: "Nothing was sent — no parent on this list could be reached."
    }
    val parts = buildList {
        when {
            // For a non-SMS channel with sent > 0 the text is "Sent to"; otherwise queued > 0
            // gives "Queued for". For example, SMS with 3 sent and 2 queued yields "Queued for 2
            // parents".
            sent > 0 && channel != MessageChannel.SMS ->
                add("Sent to ${formatCount(sent.toLong())} ${sent.parents()}")

            queued > 0 ->
                add("Queued for ${formatCount(queued.toLong())} ${queued.parents()}")

            else ->
                add("Sent to ${formatCount(sent.toLong())} ${sent.parents()}")
        }
        if (skipped > 0) add("${formatCount(skipped.toLong())} skipped")
        if (failed > 0) add("${formatCount(failed.toLong())} failed")
    }
    // For example, 1 sent on a non-SMS channel with 2 skipped gives "Sent to 1 parent · 2
    // skipped".
    return parts.joinToString(" · ")
}

/**
 * Only exactly 1 takes the singular, so 0 reads "parents".
 */
private fun Int.parents(): String = if (this == 1) "parent" else "parents"
