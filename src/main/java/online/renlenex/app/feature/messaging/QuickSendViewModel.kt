package online.renlenex.app.feature.messaging

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NotificationSummary
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.feature.attendance.attendanceToday

/**
 * The Quick Send tiles.
 *
 * Three one-tap sends: birthdays, absentees and reminders to defaulters. Each tile shows how
 * many people a send would reach and asks for confirmation before sending.
 *
 * The active campus is passed as a parameter on every call.
 */
class QuickSendViewModel(
    private val notificationRepository: NotificationRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    dataChanges: DataChanges,
) : MviViewModel<QuickSendState, QuickSendIntent, QuickSendEffect>(QuickSendState()) {

    init {
        setState { it.copy(today = attendanceToday().toString()) }
        load()
        // A marked register changes who is absent; re-read instead of drifting.
        viewModelScope.launch { dataChanges.attendanceChanged.collect { load() } }
        // ...as does a change to the student list.
        viewModelScope.launch { dataChanges.studentsChanged.collect { load() } }
        // Re-read when the day rolls over so the counts don't stay on yesterday.
        viewModelScope.launch { watchDayRollover { _, _ -> load() } }
    }

    override fun onIntent(intent: QuickSendIntent) {
        when (intent) {
            QuickSendIntent.Refresh -> load()
            is QuickSendIntent.Clicked -> {
                // A click can land between a state change and recomposition — never open a
                // confirmation for a message we could not deliver.
                if (currentState.canSend && currentState.countFor(intent.kind) > 0) {
                    // An old result is cleared here so it does not show alongside a new
                    // confirmation.
                    setState { it.copy(pending = intent.kind, result = null, failed = false) }
                }
            }
            QuickSendIntent.Confirm -> send()
            QuickSendIntent.Dismiss -> setState { it.copy(pending = null) }
            QuickSendIntent.DismissResult -> setState { it.copy(result = null, failed = false) }
        }
    }

    /**
     * The active campus for a Super Admin, who acts across campuses; null for everyone else.
     */
    private fun campusId(): Long? = if (authRepository.currentUser()?.isSuperAdmin == true) {
        campusRepository.activeCampusId()
    } else {
        null
    }

    /**
     * Read how many people each tile would reach, how many were already sent to, and the
     * available SMS devices.
     */
    fun load() {
        // today is refreshed before the launch because the absentee dry run reads
        // currentState.today. After a rollover it then counts the new day.
        setState { it.copy(isLoading = true, today = attendanceToday().toString()) }
        viewModelScope.launch {
            val campus = campusId()
            val devices = notificationRepository.smsDevices(campus)
            val birthdays = notificationRepository.birthdays(campus)
            val absentees = notificationRepository.notifyAbsentees(
                date = currentState.today, campusId = campus, dryRun = true,
            )
            val defaulters = notificationRepository.notifyReminders(campusId = campus, dryRun = true)

            // A failed dry run turns into null, so reach() gives 0 and the tile refuses clicks.
            // For example, sent 3 plus queued 5 gives a reach of 8.
            val absentSummary = (absentees as? AppResult.Success)?.data
            val overdueSummary = (defaulters as? AppResult.Success)?.data

            // On a failed read, birthdays and devices keep their previous values. The counts still
            // drop to 0, so the tiles stay disabled.
            setState {
                it.copy(
                    isLoading = false,
                    counts = mapOf(
                        QuickSendKind.Birthdays to ((birthdays as? AppResult.Success)?.data?.sendable ?: 0),
                        QuickSendKind.Absentees to absentSummary.reach(),
                        QuickSendKind.Defaulters to overdueSummary.reach(),
                    ),
                    birthdays = (birthdays as? AppResult.Success)?.data ?: it.birthdays,
                    devices = (devices as? AppResult.Success)?.data ?: it.devices,
                    viaApp = mapOf(
                        QuickSendKind.Absentees to (absentSummary?.sent ?: 0),
                        QuickSendKind.Defaulters to (overdueSummary?.sent ?: 0),
                    ),
                )
            }
        }
    }

    /** People a send reaches: those already sent to plus those queued. */
    private fun NotificationSummary?.reach(): Int = (this?.sent ?: 0) + (this?.queued ?: 0)

    private fun send() {
        // A Confirm with nothing pending does nothing, so a second tap on Confirm cannot send
        // twice. Step 109 clears pending before the launch to keep it that way.
        val kind = currentState.pending ?: return
        setState { it.copy(pending = null, sendingKind = kind, result = null, failed = false) }

        viewModelScope.launch {
            // The campus is read again at send time rather than taken from the last load.
            val campus = campusId()
            val outcome = when (kind) {
                QuickSendKind.Birthdays ->
                    notificationRepository.notifyBirthdays(campusId = campus, dryRun = false)
                // This uses the same currentState.today that the dry run counted against. The
                // confirmed count and the real send therefore refer to one date, unless the day
                // rolls over in between.
                QuickSendKind.Absentees ->
                    notificationRepository.notifyAbsentees(
                        date = currentState.today, campusId = campus, dryRun = false,
                    )
                // Only Absentees and Defaulters get a sent figure in load(). For Birthdays there
                // is no entry in that map.
                QuickSendKind.Defaulters -> notificationRepository.notifyReminders(campusId = campus, dryRun = false)
            }

            when (outcome) {
                is AppResult.Success -> {
                    val summary = outcome.data
                    setState {
                        it.copy(
                            sendingKind = null,
                            result = summary.summarize(),
                            // Flags a send that reached nobody.
                            failed = summary.reachedNobody,
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        it.copy(
                            sendingKind = null,
                            result = outcome.error.message,
                            // No idea who was reached, so don't claim otherwise either.
                            failed = true,
                        )
                    }
                }
            }

            // Re-read the counts after the send.
            load()
        }
    }
}
