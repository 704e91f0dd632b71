/*
 * Drives the conversation screen for one student: intents update an immutable state, loading
 * fetches the conversation, and sending posts a direct message and then reloads quietly. campusId
 * scopes both repository calls. Load must come first, because Refresh and Send read the studentId
 * it stores. Effects report a successful send and request a phone call.
 */
package online.renlenex.app.feature.messaging.thread

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.NotificationRepository

/** Guardian conversation thread: loads the conversation and sends direct messages. */
class ThreadViewModel(
    private val notificationRepository: NotificationRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
) : MviViewModel<ThreadState, ThreadIntent, ThreadEffect>(ThreadState()) {

    /**
     * Returns null when no user is signed in or the user isn't a super admin, so only super admins
     * pass the active campus to the repository.
     */
    private fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    override fun onIntent(intent: ThreadIntent) {
        when (intent) {
            is ThreadIntent.Load -> {
                setState { it.copy(studentId = intent.studentId) }
                load(intent.studentId)
            }
            // A studentId of zero or less means Load hasn't run yet, so Refresh does nothing;
            // otherwise it reloads without the loading flag.
            ThreadIntent.Refresh -> currentState.studentId.takeIf { it > 0 }?.let { load(it, quiet = true) }
            is ThreadIntent.DraftChanged -> setState { it.copy(draft = intent.value.take(MAX_BODY), sendError = null) }
            is ThreadIntent.AlsoSmsChanged -> setState { it.copy(alsoSms = intent.value) }
            ThreadIntent.Send -> send()
            ThreadIntent.DismissError -> setState { it.copy(sendError = null) }
        }
    }

    private fun load(studentId: Long, quiet: Boolean = false) {
        viewModelScope.launch {
            // Quiet reloads leave the current content and loading state as they are instead of
            // showing a spinner.
            if (!quiet) setState { it.copy(isLoading = true, loadError = null) }
            when (val r = notificationRepository.thread(studentId, campusId())) {
                is AppResult.Success -> setState {
                    it.copy(
                        conversation = r.data,
                        isLoading = false,
                        loadError = null,
                        // Tick SMS by default when the guardian hasn't installed the app
                        // and an SMS allowance is reported for today.
                        alsoSms = it.alsoSms ||
                            (!r.data.appInstalled && r.data.smsRemainingToday != null),
                    )
                }
                is AppResult.Failure -> setState {
                    // Falls back to a fixed message when the error carries none.
                    it.copy(isLoading = false, loadError = r.error.message ?: "Couldn't open this conversation")
                }
            }
        }
    }

    private fun send() {
        // Snapshot taken before launching, so the request uses the draft, SMS choice and studentId
        // as they stood when the user tapped send.
        val s = currentState
        if (!s.canSend) return
        val body = s.draft.trim()
        viewModelScope.launch {
            setState { it.copy(isSending = true, sendError = null) }
            when (val r = notificationRepository.sendDirect(s.studentId, body, s.alsoSms, campusId())) {
                is AppResult.Success -> {
                    // A success reply with nothing queued and nothing sent is treated as a
                    // failure: the draft is kept for a retry, and the server's detail is shown
                    // when it has one.
                    if (r.data.queued == 0 && r.data.sent == 0) {
                        setState { it.copy(isSending = false, sendError = r.data.detail ?: "That message couldn't be delivered") }
                    } else {
                        setState { it.copy(draft = "", isSending = false) }
                        // Quiet reload so the new message shows up in the conversation without a
                        // spinner.
                        load(s.studentId, quiet = true)
                        sendEffect(ThreadEffect.Sent)
                    }
                }
                is AppResult.Failure -> setState { it.copy(isSending = false, sendError = r.error.message ?: "Couldn't send that message") }
            }
        }
    }

    fun onCall() {
        val c = currentState.conversation ?: return
        // Emits nothing when the conversation hasn't loaded or the phone number is null or blank.
        c.guardianPhone?.takeIf { it.isNotBlank() }?.let { sendEffect(ThreadEffect.Call(it)) }
    }

    /**
     * Draft length cap in characters, applied on each DraftChanged; for example, a 1200-character
     * paste keeps its first 1000.
     */
    private companion object { const val MAX_BODY = 1000 }
}
