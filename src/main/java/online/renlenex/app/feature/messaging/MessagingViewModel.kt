/*
 * Drives the messaging screen. Intents arrive in onIntent, update MessagingState through setState,
 * and launch repository calls in viewModelScope whose results are written back into state. The
 * first load reads the SMS devices, and only when that succeeds does it start the school name,
 * template, classes, quick-send counts, audience and reach loads. Reach counting, student search
 * and the delivery log each keep one Job, so a newer request cancels the older one. Every send
 * takes two steps: an ask stores a PendingSend, then ConfirmSend hands it to confirmSendPending,
 * which ends in finishSend or retryAll. Quick-send counts are refreshed again when attendance or
 * students change elsewhere, or when the day rolls over.
 */
package online.renlenex.app.feature.messaging

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationSummary
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.attendance.attendanceToday

/**
 * Messaging screen: conversations, announcements, quick sends (fee reminders,
 * absentees) and the delivery log. Every send goes through a confirm step.
 */
class MessagingViewModel(
    internal val notificationRepository: NotificationRepository,
    private val studentRepository: StudentRepository,
    private val organizationRepository: OrganizationRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val dataChanges: DataChanges
) : MviViewModel<MessagingState, MessagingIntent, MessagingEffect>(MessagingState()) {
    private companion object {
        /**
         * Announcement body limit. BodyChanged and TemplateSelected both truncate with take, so a
         * 1000-character paste keeps its first 900 characters.
         */
        const val MAX_BODY = 900
        const val SEARCH_DEBOUNCE_MS = 300L
        /**
         * Each selection change restarts this wait, so only the last change within 350 ms reaches
         * the server.
         */
        const val REACH_DEBOUNCE_MS = 350L
        /**
         * The log is read as a single first page of this many entries; no further pages are
         * requested.
         */
        const val LOG_PAGE_SIZE = 100
    }

    /**
     * Pending debounced student search. A new query cancels it, and so does picking a student.
     */
    private var searchJob: Job? = null
    /**
     * Pending reach count. A new countReach call cancels it, and so do ClearStudent and
     * ClearComposer.
     */
    private var reachJob: Job? = null
    /**
     * Current log read. A new loadLog cancels it, so a pending response for older filters is
     * dropped.
     */
    private var logJob: Job? = null

    init {
        // The segments depend on the signed-in user. With an empty list the screen falls back to
        // Conversations.
        val user = authRepository.currentUser()
        val segments = MessagingSegment.forUser(user)
        setState {
            copy(
                segments = segments,
                segment = segments.firstOrNull() ?: MessagingSegment.Conversations,
                isSuperAdmin = user?.isSuperAdmin == true,
                today = attendanceToday().toString()
            )
        }
        // The first load runs with quiet = false, so the full-page loading state shows until the
        // devices answer.
        load()
        // Attendance changed elsewhere → the absentee quick-send count may be stale.
        viewModelScope.launch {
            dataChanges.attendanceChanged.collect { refreshQuickSendCounts() }
        }
        // Students changed elsewhere → the quick-send counts may be stale.
        viewModelScope.launch {
            dataChanges.studentsChanged.collect { refreshQuickSendCounts() }
        }
        // Day rolled while this screen was open → today's quick-send counts
        // belong to the day that just ended.
        viewModelScope.launch {
            watchDayRollover { _, _ -> refreshQuickSendCounts() }
        }
    }

    /**
     * Most branches only change state, or launch work in viewModelScope and return at once;
     * results land later through setState.
     */
    override fun onIntent(intent: MessagingIntent) {
        when (intent) {
            is MessagingIntent.SegmentSelected -> selectSegment(intent.segment)
            MessagingIntent.LoadThreads -> loadThreads()
            is MessagingIntent.UnreadOnlyChanged ->
                setState { copy(unreadOnly = intent.value) }
            MessagingIntent.NewMessageClicked ->
                setState { copy(newMessageOpen = true) }
            MessagingIntent.NewMessageDismissed ->
                setState { copy(newMessageOpen = false) }
            is MessagingIntent.ShowUnreachable -> {
                setState { copy(showingUnreachable = intent.value) }
                // The unreachable list needs the audience summary, so showing it reloads the
                // audience; hiding it doesn't.
                if (intent.value) loadAudience()
            }
            MessagingIntent.Refresh -> {
                // Pull-to-refresh re-reads the active segment.
                load(quiet = true)
                // Announce and the other segments get only the quiet load above, which on success
                // already refreshes counts, audience and reach.
                when (currentState.segment) {
                    MessagingSegment.Conversations -> loadThreads()
                    MessagingSegment.Activity -> {
                        loadLog()
                        loadAudience()
                    }
                    else -> Unit
                }
            }
            is MessagingIntent.AudienceChanged -> {
                // Old reach counts and the last result are cleared before recounting, so numbers
                // for the previous audience aren't shown.
                setState { copy(audience = intent.audience, appReach = null, smsReach = null, sendResult = null) }
                countReach()
            }
            is MessagingIntent.BodyChanged ->
                setState { copy(body = intent.value.take(MAX_BODY), bodyError = null, sendResult = null) }
            is MessagingIntent.TemplateSelected -> setState {
                // same template again clears it
                val next = if (body == intent.template.body) "" else intent.template.body
                // The template text replaces the whole body instead of being appended, and it is
                // cut to MAX_BODY like typed text.
                copy(body = next.take(MAX_BODY), bodyError = null, sendResult = null)
            }
            is MessagingIntent.ClassToggled -> {
                setState {
                    // Toggle: with {3, 5} selected, a click on 5 gives {3} and a click on 7 gives
                    // {3, 5, 7}.
                    val next = if (intent.classId in selectedClassIds) {
                        selectedClassIds - intent.classId
                    } else {
                        selectedClassIds + intent.classId
                    }
                    copy(selectedClassIds = next, appReach = null, smsReach = null)
                }
                // If the last class was deselected, countReach returns early for the CLASSES
                // audience and the reach stays null.
                countReach()
            }
            is MessagingIntent.SearchStudents -> searchStudents(intent.query)
            is MessagingIntent.StudentSelected -> {
                // Cancel any debounced search so late results don't refill the list after a pick.
                searchJob?.cancel()
                setState {
                    copy(
                        studentQuery = "",
                        studentResults = emptyList(),
                        isSearchingStudents = false,
                        selectedStudent = intent.student,
                        appReach = null,
                        smsReach = null
                    )
                }
                countReach()
            }
            MessagingIntent.ClearStudent -> {
                // Cancelling the job and resetting isCountingReach keeps a pending dry run from
                // writing counts for the cleared student.
                reachJob?.cancel()
                setState { copy(selectedStudent = null, appReach = null, smsReach = null, isCountingReach = false) }
            }
            MessagingIntent.ClearComposer -> {
                reachJob?.cancel()
                setState {
                    copy(
                        selectedClassIds = emptySet(),
                        selectedStudent = null,
                        body = "",
                        bodyError = null,
                        appReach = null,
                        smsReach = null,
                        sendResult = null,
                        isCountingReach = false
                    )
                }
            }
            // Announcements validate the body first; the quick sends below go straight to the
            // confirm step.
            MessagingIntent.AnnounceClicked -> askToAnnounce()
            // The counts stay null until their dry runs return; they become 0 in the pending send
            // so the sheet can still open.
            MessagingIntent.RemindersClicked -> ask(
                PendingSend.FeeReminders(currentState.overdueCount ?: 0, currentState.overdueAppCount ?: 0)
            )
            MessagingIntent.AbsenteesClicked -> ask(
                PendingSend.Absentees(
                    currentState.absentCount ?: 0,
                    currentState.today,
                    currentState.absentAppCount ?: 0
                )
            )
            MessagingIntent.RetryAllClicked -> ask(PendingSend.RetryAll(currentState.failedCount))
            MessagingIntent.ConfirmSend -> confirmSend()
            // Dismissing only drops the pending send; nothing was sent.
            MessagingIntent.DismissSend -> setState { copy(pendingSend = null) }
            MessagingIntent.DismissResult -> setState { copy(sendResult = null, sendFailed = false) }
            is MessagingIntent.LogEventFilterChanged -> {
                setState { copy(logEventFilter = intent.event) }
                // Filter changes reload the log at once, and loadLog cancels the previous read.
                loadLog()
            }
            is MessagingIntent.LogStatusFilterChanged -> {
                setState { copy(logStatusFilter = intent.status) }
                loadLog()
            }
            is MessagingIntent.RetryOne -> retryOne(intent.logId)
            is MessagingIntent.ShowFailureDetail ->
                setState { copy(failureDetailId = intent.logId) }
            MessagingIntent.DismissFailureDetail ->
                setState { copy(failureDetailId = null) }
            is MessagingIntent.CancelOne -> cancelOne(intent.logId)
            MessagingIntent.CancelAllClicked ->
                setState { copy(showCancelAllConfirm = true) }
            MessagingIntent.CancelAllDismissed ->
                setState { copy(showCancelAllConfirm = false) }
            MessagingIntent.CancelAllConfirmed -> cancelAll()
        }
    }

    /** Super-admins act on their active campus; other users pass no campus id. */
    internal fun campusId(): Long? {
        // The user and campus are read on every call, so a campus switch applies to the next
        // request.
        val user = authRepository.currentUser()
        if (user == null || !user.isSuperAdmin) return null
        return campusRepository.activeCampusId()
    }

    private fun selectSegment(segment: MessagingSegment) {
        // Switching segment clears the last send result so it doesn't show on another tab.
        setState { copy(segment = segment, sendResult = null) }
        when (segment) {
            MessagingSegment.Conversations -> loadThreads()
            // Announce re-runs the quiet load, which refreshes the template, classes, counts,
            // audience and reach without the full-page spinner.
            MessagingSegment.Announce -> load(quiet = true)
            MessagingSegment.Activity -> {
                loadLog()
                // Activity refreshes the devices and the audience, but not the quick-send counts.
                refreshDevices()
                loadAudience()
            }
            else -> Unit
        }
    }

    /**
     * Conversation list; also keeps the shared unread counter in step so the
     * tab badge and other screens agree.
     */
    private fun loadThreads() {
        viewModelScope.launch {
            setState { copy(isLoadingThreads = true, threadsError = null) }
            when (val result = notificationRepository.threads(campusId())) {
                is AppResult.Success -> {
                    // The total is published to the shared DataChanges counter before this
                    // screen's state is updated.
                    dataChanges.setUnreadConversations(result.data.unreadTotal)
                    // The unread-only filter survives only while something is unread; with an
                    // unreadTotal of 0 it switches off so the list isn't left empty.
                    setState {
                        copy(
                            threads = result.data.threads,
                            threadScope = result.data.scope,
                            unreadThreads = result.data.unreadTotal,
                            isLoadingThreads = false,
                            unreadOnly = if (unreadOnly && result.data.unreadTotal > 0) unreadOnly else false
                        )
                    }
                }
                is AppResult.Failure ->
                    setState {
                        // When the failure has no message, the fixed text is used; the previous
                        // thread list stays in state.
                        copy(
                            isLoadingThreads = false,
                            threadsError = result.error.message ?: "Couldn't load conversations"
                        )
                    }
            }
        }
    }

    /**
     * Reads the SMS devices; on success loads the school name, the announcement
     * template, classes, quick-send counts, audience and reach. A devices
     * failure is the page error.
     */
    private fun load(quiet: Boolean = false) {
        // quiet = true keeps the current content visible; loadError is cleared either way.
        setState { copy(isLoading = !quiet, loadError = null) }
        viewModelScope.launch {
            // The devices are read first, and the other loads start only once this read succeeds.
            when (val devices = notificationRepository.smsDevices(campusId())) {
                is AppResult.Success -> {
                    // Without a sending phone the SMS reach is cleared.
                    val hasSender = devices.data.hasSendingPhone
                    // fromNumber is the phone of the first enabled device, or empty when no device
                    // is enabled.
                    setState {
                        copy(
                            isLoading = false,
                            devices = devices.data,
                            fromNumber = devices.data.devices.firstOrNull { it.enabled }?.devicePhone.orEmpty(),
                            smsReach = if (hasSender) smsReach else null
                        )
                    }
                    // Each of these launches its own coroutine, so they run concurrently and can
                    // finish in any order.
                    loadSchoolName()
                    loadAnnouncementTemplate()
                    loadClasses()
                    refreshQuickSendCounts()
                    loadAudience()
                    // countReach returns early when the audience needs a class or a student that
                    // hasn't been chosen yet.
                    countReach()
                }
                is AppResult.Failure -> setState {
                    // The devices failure message becomes the page error, and none of the
                    // follow-up loads start.
                    copy(isLoading = false, loadError = devices.error.message)
                }
            }
        }
    }

    /**
     * A failed read is ignored and the previous school name stays.
     */
    private fun loadSchoolName() {
        viewModelScope.launch {
            (organizationRepository.get() as? AppResult.Success)?.let { org ->
                setState { copy(schoolName = org.data.name) }
            }
        }
    }

    /** The first enabled, non-blank SMS announcement template, offered to the composer. */
    private fun loadAnnouncementTemplate() {
        viewModelScope.launch {
            val result = notificationRepository.templates(campusId())
            if (result is AppResult.Success) {
                // The first match wins, so when several enabled SMS announcement templates exist,
                // the list order decides.
                val template = result.data.firstOrNull {
                    it.channel == MessageChannel.SMS &&
                        it.event == NotificationEvent.ANNOUNCEMENT &&
                        it.enabled &&
                        it.body.isNotBlank()
                }
                // With no match, announcementTemplate becomes null and clears any earlier one; a
                // failed read leaves it unchanged.
                setState { copy(announcementTemplate = template?.body) }
            }
        }
    }

    private fun loadClasses() {
        viewModelScope.launch {
            val result = studentRepository.classes(campusId())
            if (result is AppResult.Success) {
                setState { copy(classes = result.data) }
            }
        }
    }

    /**
     * Lighter than load: it updates only the devices and fromNumber, leaves smsReach alone, starts
     * no chained loads and ignores failures.
     */
    private fun refreshDevices() {
        viewModelScope.launch {
            val result = notificationRepository.smsDevices(campusId())
            if (result is AppResult.Success) {
                setState {
                    copy(
                        devices = result.data,
                        fromNumber = result.data.devices.firstOrNull { it.enabled }?.devicePhone.orEmpty()
                    )
                }
            }
        }
    }

    /** Today's overdue-fee and absentee counts from the server's dry runs. */
    internal fun refreshQuickSendCounts() {
        // Both dry runs run one after the other inside this single coroutine; a failed one leaves
        // its previous counts in place.
        viewModelScope.launch {
            // keep "today" current for a screen left open across midnight
            setState { copy(today = attendanceToday().toString()) }
            (notificationRepository.notifyReminders(campusId(), dryRun = true) as? AppResult.Success)?.let { r ->
                setState { copy(overdueCount = r.data.queued + r.data.sent, overdueAppCount = r.data.sent) }
            }
            // Each count is queued + sent, with sent alone as the app share: queued 12 and sent 3
            // give a count of 15, 3 of them via the app. The absentee dry run uses the date held
            // in state.
            val today = currentState.today
            (notificationRepository.notifyAbsentees(today, campusId = campusId(), dryRun = true) as? AppResult.Success)?.let { r ->
                setState { copy(absentCount = r.data.queued + r.data.sent, absentAppCount = r.data.sent) }
            }
        }
    }

    /**
     * Debounced dry-run announcement that counts who the current audience
     * selection would reach; a newer selection cancels the pending count.
     */
    private fun countReach() {
        // The snapshot fixes the selection for the debounced call. Body edits don't call
        // countReach, so they don't trigger a recount.
        val snapshot = currentState
        reachJob?.cancel()
        // The spinner is reset now and turns on only after the debounce delay has passed.
        setState { copy(isCountingReach = false) }
        // incomplete selection → no call
        if (snapshot.audience == AnnouncementAudience.CLASSES && snapshot.selectedClassIds.isEmpty()) return
        if (snapshot.audience == AnnouncementAudience.STUDENT && snapshot.selectedStudent == null) return
        reachJob = viewModelScope.launch {
            delay(REACH_DEBOUNCE_MS)
            setState { copy(isCountingReach = true) }
            // A dry-run announce returns counts without sending anything. A blank body goes out as
            // "." so the reach can be counted before any text is written.
            val result = notificationRepository.announce(
                audience = snapshot.audience,
                body = snapshot.body.ifBlank { "." },
                classIds = snapshot.selectedClassIds.toList(),
                studentId = snapshot.selectedStudent?.id,
                campusId = campusId(),
                dryRun = true
            )
            // Sent is the app reach and queued is the SMS reach; on failure both become null, the
            // same as not counted.
            val summary = (result as? AppResult.Success)?.data
            setState { copy(appReach = summary?.sent, smsReach = summary?.queued, isCountingReach = false) }
        }
    }

    private fun searchStudents(query: String) {
        // the query drives the visible input; only the RESULTS debounce
        setState { copy(studentQuery = query) }
        searchJob?.cancel()
        // A blank query clears the results at once and makes no request.
        if (query.isBlank()) {
            setState { copy(studentResults = emptyList(), isSearchingStudents = false) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            setState { copy(isSearchingStudents = true) }
            val result = studentRepository.list(query, null, "ACTIVE", 1, 10, campusId())
            // A failed search shows an empty result list rather than an error.
            setState {
                copy(
                    studentResults = (result as? AppResult.Success)?.data?.items.orEmpty(),
                    isSearchingStudents = false
                )
            }
        }
    }

    // ── Send confirmation ──────────────────────────────────────────────────

    private fun askToAnnounce() {
        val snapshot = currentState
        // A blank body sets bodyError and opens no confirm sheet; BodyChanged clears the error
        // again.
        if (snapshot.body.isBlank()) {
            setState { copy(bodyError = "Write the message you want to send") }
            return
        }
        // The reach values may still be null while counting runs, in which case the sheet gets 0.
        ask(
            PendingSend.Announcement(
                snapshot.reach ?: 0,
                snapshot.appReach ?: 0
            )
        )
    }

    private fun ask(pending: PendingSend) {
        // Retry-all is gated only on channelReady; every other send is gated on canReachAnyone.
        val canReach = if (pending is PendingSend.RetryAll) {
            currentState.channelReady
        } else {
            currentState.canReachAnyone
        }
        // nothing can be delivered → no confirm dialog
        if (!canReach) return
        setState { copy(pendingSend = pending, sendResult = null, sendFailed = false) }
    }

    private fun confirmSend() {
        // Without a pending send, the confirm does nothing.
        val pending = currentState.pendingSend ?: return
        // isSending stays true until finishSend or retryAll writes the outcome.
        setState { copy(isSending = true, pendingSend = null, sendResult = null, sendFailed = false) }
        viewModelScope.launch { confirmSendPending(pending) }
    }

    /** Shared tail of every confirmed send: reports the outcome and refreshes
     *  the quick-send counts, the devices and (on the Activity tab) the log. */
    internal suspend fun finishSend(result: AppResult<NotificationSummary>, onSuccess: () -> Unit = {}) {
        when (result) {
            is AppResult.Success -> {
                // onSuccess runs before the result is written, so an announcement's body is
                // cleared ahead of the success message.
                onSuccess()
                val summary = result.data.summarize()
                // A successful call that queued 0 and sent 0 is still shown as failed.
                setState { copy(isSending = false, sendResult = summary, sendFailed = result.data.reachedNobody) }
                sendEffect(MessagingEffect.Sent(summary))
                refreshQuickSendCounts()
                refreshDevices()
                // The log is reloaded only when it is on screen; the other tabs reload it when
                // they are selected. A failure refreshes nothing.
                if (currentState.segment == MessagingSegment.Activity) loadLog()
            }
            is AppResult.Failure ->
                setState { copy(isSending = false, sendResult = result.error.message, sendFailed = true) }
        }
    }

    /**
     * This is the RetryAll counterpart of finishSend. It refreshes the log and the devices but not
     * the quick-send counts.
     */
    internal suspend fun retryAll() {
        when (val r = notificationRepository.retryFailed(campusId())) {
            is AppResult.Success -> {
                // The server's detail wins; otherwise retried 4 gives "4 message(s) back in the
                // queue".
                val summary = r.data.detail ?: "${r.data.retried} message(s) back in the queue"
                setState { copy(isSending = false, sendResult = summary, sendFailed = false) }
                loadLog()
                refreshDevices()
            }
            is AppResult.Failure ->
                setState { copy(isSending = false, sendResult = r.error.message, sendFailed = true) }
        }
    }

    // ── Activity tab actions ──────────────────────────────────────────────

    private fun retryOne(logId: Long) {
        // Only one retry runs at a time; taps on other rows are ignored until it returns.
        if (currentState.retryingId != null) return
        setState { copy(retryingId = logId) }
        viewModelScope.launch {
            val result = notificationRepository.retry(logId)
            // Success clears sendResult and sendFailed; failure shows the error message.
            setState {
                copy(
                    sendResult = (result as? AppResult.Failure)?.error?.message,
                    sendFailed = result is AppResult.Failure,
                    retryingId = null
                )
            }
            // On failure the detail sheet stays open and the log is left as it was.
            if (result is AppResult.Success) {
                setState { copy(failureDetailId = null) }
                loadLog()
                refreshDevices()
            }
        }
    }

    private fun cancelOne(logId: Long) {
        // Only one single cancel runs at a time, the same guard as retryOne.
        if (currentState.cancellingId != null) return
        setState { copy(cancellingId = logId) }
        viewModelScope.launch {
            val result = notificationRepository.cancel(logId)
            val message = when (result) {
                is AppResult.Success -> result.data.detail
                is AppResult.Failure -> result.error.message
            }
            // On success the server's detail, which may be null, becomes the result text.
            setState { copy(cancellingId = null, sendResult = message, sendFailed = result is AppResult.Failure) }
            // Unlike retryOne, the log and devices reload after both outcomes.
            loadLog()
            refreshDevices()
        }
    }

    private fun cancelAll() {
        // The confirm dialog is hidden before the request starts.
        setState { copy(isCancellingAll = true, showCancelAllConfirm = false) }
        viewModelScope.launch {
            when (val r = notificationRepository.cancelPending(campusId())) {
                is AppResult.Success ->
                    setState {
                        // With no detail, cancelled 7 gives "7 message(s) cancelled".
                        copy(
                            isCancellingAll = false,
                            sendResult = r.data.detail ?: "${r.data.cancelled} message(s) cancelled",
                            sendFailed = false
                        )
                    }
                is AppResult.Failure ->
                    setState { copy(isCancellingAll = false, sendResult = r.error.message, sendFailed = true) }
            }
            // The log and devices reload whether the cancel succeeded or failed.
            loadLog()
            refreshDevices()
        }
    }

    private fun loadLog() {
        // The flag is set before the old job is cancelled; the new job clears it when its read
        // returns.
        setState { copy(isLoadingLog = true) }
        logJob?.cancel()
        logJob = viewModelScope.launch {
            // read both filters from one state snapshot
            val current = currentState
            // Only page 1 is read, with LOG_PAGE_SIZE entries, filtered by the snapshot's event
            // and status.
            val result = notificationRepository.log(
                campusId(),
                1,
                LOG_PAGE_SIZE,
                current.logEventFilter,
                current.logStatusFilter
            )
            // A failed read empties the log and sets loadError; a successful one keeps any
            // existing loadError.
            setState {
                copy(
                    log = (result as? AppResult.Success)?.data ?: emptyList(),
                    isLoadingLog = false,
                    loadError = (result as? AppResult.Failure)?.error?.message ?: loadError
                )
            }
        }
    }

    // ── Audience health ──────────────────────────────────────────────────────

    /** Recipient reachability shown on the Activity tab and in the unreachable list. */
    private fun loadAudience() {
        setState { copy(isLoadingAudience = true) }
        viewModelScope.launch {
            val result = notificationRepository.audience(campusId())
            // A failure clears audienceSummary and sets loadError; a success keeps the previous
            // loadError.
            setState {
                copy(
                    isLoadingAudience = false,
                    audienceSummary = (result as? AppResult.Success)?.data,
                    loadError = (result as? AppResult.Failure)?.error?.message ?: loadError
                )
            }
        }
    }
}

/** True when nobody was reached at all (nothing queued and nothing sent). */
val NotificationSummary.reachedNobody: Boolean
    get() = queued == 0 && sent == 0

/** Builds the human result message for a send summary. */
fun NotificationSummary.summarize(): String {
    // Detail from the server replaces the built message entirely.
    detail?.let { return it }
    // SMS reports the queued count and adds the skipped count only when it is above 0: queued 5
    // and skipped 2 give "5 message(s) queued · Skipped 2". Other channels report sent, failed and
    // skipped.
    return if (channel == MessageChannel.SMS) {
        val note = if (skipped > 0) " · Skipped $skipped" else ""
        "$queued message(s) queued$note"
    } else {
        "Sent $sent · Failed $failed · Skipped $skipped"
    }
}
