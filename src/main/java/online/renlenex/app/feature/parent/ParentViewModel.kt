package online.renlenex.app.feature.parent

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.PushEvents
import online.renlenex.app.core.platform.currentPushToken
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.platform.pushPlatform
import online.renlenex.app.core.platform.requestNotificationPermission
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StatementEntry
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.LibraryRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.feature.homework.PhotoViewerState

/**
 * Parent portal logic. For the selected child, fees, attendance, receipts,
 * results, report card, transport, homework and library loans load in
 * parallel; a failed call keeps (or clears) its own section instead of
 * failing the whole portal. Responses for a child that is no longer
 * selected are dropped.
 */
class ParentViewModel(
    internal val repository: ParentRepository,
    private val authRepository: AuthRepository,
    internal val library: LibraryRepository,
) : MviViewModel<ParentState, ParentIntent, ParentEffect>(
    ParentState(),
) {
    init {
        // Load runs first, so the profile request starts before push registration and the flow
        // listeners.
        onIntent(ParentIntent.Load)
        registerForPush()
        observePushTaps()
        observeHomeworkTaps()
        observePushArrivals()
    }

    /** A push landed while the portal is open: refresh the inbox and the child's homework. */
    private fun observePushArrivals() {
        viewModelScope.launch { PushEvents.arrived.collect(PushArrivalCollector(this@ParentViewModel)) }
    }

    /** Consume a tapped "Homework set for your child" push: that child's home, homework reloaded. */
    private fun observeHomeworkTaps() {
        viewModelScope.launch { PushEvents.homeworkTapped.filterNotNull().collect(HomeworkTapCollector(this@ParentViewModel)) }
    }

    /** Fetch a child's homework, keeping it only if that child is still selected. */
    internal suspend fun fetchHomework(studentId: Long) {
        val outcome = repository.homework(studentId = studentId)
        // A failed fetch leaves the homework already on screen; a success for a child no longer
        // selected is dropped.
        if (outcome is AppResult.Success && currentState.selectedChildId == studentId) {
            setState { copy(homework = outcome.data) }
        }
    }

    /** Consume a tapped message notification: the inbox tab, refreshed, with that message read. */
    private fun observePushTaps() {
        viewModelScope.launch { PushEvents.tapped.filterNotNull().collect(PushTapCollector(this@ParentViewModel)) }
    }

    /** Ask for notification permission and register this device for pushes. */
    private fun registerForPush() {
        requestNotificationPermission()
        viewModelScope.launch {
            // With no token available, nothing is registered.
            val token = currentPushToken() ?: return@launch
            repository.registerDevice(token, pushPlatform)
        }
    }

    override fun onIntent(intent: ParentIntent) {
        when (intent) {
            ParentIntent.Load, ParentIntent.Refresh -> load()
            is ParentIntent.TabSelected -> selectTab(intent.tab)
            is ParentIntent.ChildSelected -> selectChild(intent.studentId)
            ParentIntent.HomeworkOpened -> {
                setState { copy(openHomework = true) }
                // With no child selected the sheet opens with whatever homework is already held.
                currentState.selectedChildId?.let { id -> viewModelScope.launch { fetchHomework(id) } }
            }

            ParentIntent.HomeworkDismissed -> setState {
                copy(openHomework = false, homeworkViewer = null)
            }
            is ParentIntent.HomeworkPhotosOpened -> setState {
                copy(homeworkViewer = PhotoViewerState(intent.urls, intent.index, intent.title))
            }

            ParentIntent.HomeworkPhotosDismissed -> setState { copy(homeworkViewer = null) }
            ParentIntent.ReportCardOpened -> setState { copy(openReportCard = true) }
            ParentIntent.ReportCardDismissed -> setState { copy(openReportCard = false) }
            ParentIntent.ReportCardPrintableRequested -> openPrintableCard()
            is ParentIntent.ResultOpened -> setState {
                // An exam id that is not in the current results leaves no result open.
                copy(openResult = results.find { it.examId == intent.examId })
            }

            ParentIntent.ResultDismissed -> setState { copy(openResult = null) }
            ParentIntent.PrintableSheetRequested -> openPrintableSheet()
            ParentIntent.StatementRequested -> loadStatement()
            is ParentIntent.MessageOpened -> markRead(intent.messageId)
            is ParentIntent.InboxFilterChanged -> setState { copy(inboxFilter = intent.filter) }
            is ParentIntent.MessageSheetOpened -> {
                setState { copy(openMessage = intent.message) }
                markRead(intent.message.id)
            }

            ParentIntent.MessageSheetDismissed -> setState { copy(openMessage = null) }
            is ParentIntent.ThreadOpened -> openThread(intent.studentId)
            ParentIntent.ThreadClosed -> setState {
                // Closing resets the draft and error so the next thread opens clean.
                copy(thread = null, isLoadingThread = false, threadError = null, replyDraft = "")
            }
            is ParentIntent.ReplyDraftChanged -> setState {
                // Input past 1000 characters, including pastes, is cut to the first 1000.
                copy(replyDraft = intent.value.take(1000))
            }
            ParentIntent.ReplySent -> sendReply()
            is ParentIntent.ChildRecordRequested -> setState { copy(openChildRecord = intent.studentId) }
            ParentIntent.ChildRecordDismissed -> setState { copy(openChildRecord = null) }
            is ParentIntent.StatementRowOpened -> openStatementDetail(intent.entry)
            ParentIntent.StatementDetailDismissed -> setState {
                copy(statementDetail = null, isLoadingStatementDetail = false)
            }
            ParentIntent.ErrorDismissed -> setState { copy(errorMessage = null) }
            ParentIntent.SignOutRequested -> setState { copy(confirmSignOut = true) }
            ParentIntent.SignOutDismissed -> setState { copy(confirmSignOut = false) }
            ParentIntent.SignOutConfirmed -> signOut()
            ParentIntent.DeleteAccountRequested -> setState {
                // The deletion sheet replaces the sign-out sheet.
                copy(confirmSignOut = false, showDeleteAccount = true)
            }
            ParentIntent.DeleteAccountClosed -> setState { copy(showDeleteAccount = false) }
        }
    }

    /** Pull the profile first, then load the selected child and the inbox. */
    private fun load() {
        setState { copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val profile = repository.profile()) {
                is AppResult.Success -> {
                    // On Refresh the current child stays selected if the profile still lists it;
                    // otherwise the first child is chosen, or none when the list is empty.
                    val keep = currentState.selectedChildId
                        ?.takeIf { id -> profile.data.children.any { it.studentId == id } }
                    val selected = keep ?: profile.data.children.firstOrNull()?.studentId
                    setState { copy(isLoading = false, profile = profile.data, selectedChildId = selected) }
                    // loadChild and loadInbox each launch their own coroutine, so the inbox does
                    // not wait for the per-child calls.
                    if (selected != null) loadChild(selected)
                    // The inbox lives on the parent account, not a child — it
                    // settles in parallel with the per-child fan-out.
                    loadInbox()
                }
                is AppResult.Failure -> setState {
                    copy(isLoading = false, errorMessage = profile.error.message)
                }
            }
        }
    }

    private fun selectTab(tab: ParentTab) {
        setState { copy(tab = tab) }
        // The statement loads lazily on visits to Fees. A child whose statement is genuinely empty
        // is refetched on every visit.
        if (tab == ParentTab.FEES && currentState.statement.isEmpty()) loadStatement()
        // No push reaches the desktop and a mouse can't pull to refresh, so the inbox re-reads on each visit.
        if (tab == ParentTab.INBOX) loadInbox()
    }

    internal fun selectChild(studentId: Long) {
        // Reselecting the current child is a no-op, so nothing is cleared or reloaded; this is why
        // a homework tap for the focused child takes the else branch.
        if (studentId == currentState.selectedChildId) return
        setState {
            copy(
                selectedChildId = studentId,
                isSwitching = true,
                // Keyed by child — a stale payload must not survive the switch.
                homework = null,
                statement = emptyList(),
                transport = null,
                library = null,
            )
        }
        loadChild(studentId)
    }

    private fun loadChild(studentId: Long) {
        viewModelScope.launch {
            // Every fan-out call is pinned to `studentId`: even if a switch
            // lands between launch and response, the result belongs to it.
            val feesJob = async { repository.fees(studentId) }
            // All eight calls start before any await, so they run at once and the whole fan-out
            // takes about as long as the slowest one; awaiting in sequence only orders the reads.
            val attendanceJob = async { repository.attendance(studentId) }
            val receiptsJob = async { repository.receipts(studentId) }
            val resultsJob = async { repository.results(studentId) }
            val cardJob = async { repository.reportCard(studentId) }
            val transportJob = async { repository.transport(studentId) }
            val homeworkJob = async { repository.homework(studentId) }
            val libraryJob = async { library.childLoans(studentId) }

            val feesResult = feesJob.await()
            val attendanceResult = attendanceJob.await()
            val receiptsResult = receiptsJob.await()
            val resultsResult = resultsJob.await()
            val cardResult = cardJob.await()
            val transportResult = transportJob.await()
            val homeworkResult = homeworkJob.await()
            val libraryResult = libraryJob.await()

            // Guard against a switch between launch and response.
            if (currentState.selectedChildId != studentId) return@launch
            // On failure, fees, attendance and receipts keep their previous values, while results,
            // report card, transport, homework and loans are cleared. Only fees and attendance
            // failures surface an error, fees first; the other sections fail silently.
            setState {
                copy(
                    isSwitching = false,
                    fees = (feesResult as? AppResult.Success)?.data ?: fees,
                    attendance = (attendanceResult as? AppResult.Success)?.data ?: attendance,
                    receipts = (receiptsResult as? AppResult.Success)?.data ?: receipts,
                    results = (resultsResult as? AppResult.Success)?.data.orEmpty(),
                    reportCard = (cardResult as? AppResult.Success)?.data,
                    transport = (transportResult as? AppResult.Success)?.data,
                    homework = (homeworkResult as? AppResult.Success)?.data,
                    library = (libraryResult as? AppResult.Success)?.data,
                    errorMessage = listOfNotNull(
                        (feesResult as? AppResult.Failure)?.error?.message,
                        (attendanceResult as? AppResult.Failure)?.error?.message,
                    ).firstOrNull(),
                )
            }
            // selectChild emptied the statement, so a child loaded while the Fees tab is showing
            // fetches it again here; on other tabs it waits for selectTab.
            if (currentState.tab == ParentTab.FEES) loadStatement()
        }
    }

    private fun loadStatement() {
        val studentId = currentState.selectedChildId ?: return
        viewModelScope.launch {
            val outcome = repository.statement(studentId)
            if (currentState.selectedChildId != studentId) return@launch
            if (outcome is AppResult.Success) setState { copy(statement = outcome.data) }
        }
    }

    private fun loadInbox() {
        viewModelScope.launch { fetchInbox() }
    }

    /** Refetch the parent inbox, silently keeping what's on screen on failure. */
    internal suspend fun fetchInbox() {
        val outcome = repository.inbox()
        if (outcome is AppResult.Success) setState { copy(inbox = outcome.data) }
    }

    /** Show the receipt behind a payment row, or fetch and show an invoice. */
    private fun openStatementDetail(entry: StatementEntry) {
        entry.paymentId?.let { paymentId ->
            // Payments open their receipt from the already-loaded list.
            val receipt = currentState.receipts.find { it.paymentId == paymentId } ?: return
            setState { copy(statementDetail = StatementDetail.Receipt(receipt)) }
            return
        }
        entry.invoiceId?.let { invoiceId ->
            val studentId = currentState.selectedChildId ?: return
            setState { copy(isLoadingStatementDetail = true) }
            viewModelScope.launch {
                val outcome = repository.invoice(studentId, invoiceId)
                // Guard against a switch between launch and response.
                if (currentState.selectedChildId != studentId) return@launch
                // A success with no invoice data leaves no detail open. A failure without a
                // message keeps any earlier error.
                setState {
                    copy(
                        isLoadingStatementDetail = false,
                        statementDetail = (outcome as? AppResult.Success)
                            ?.let { it.data?.let { invoice -> StatementDetail.Invoice(invoice) } },
                        errorMessage = (outcome as? AppResult.Failure)?.error?.message
                            ?: errorMessage,
                    )
                }
            }
        }
    }

    /** Open a thread, then mirror the server's read-stamp in the local inbox count. */
    private fun openThread(studentId: Long) {
        setState { copy(isLoadingThread = true, threadError = null, replyDraft = "") }
        viewModelScope.launch {
            when (val outcome = repository.thread(studentId)) {
                is AppResult.Success -> {
                    setState { copy(isLoadingThread = false, thread = outcome.data) }
                    markConversationRead(studentId)
                }
                is AppResult.Failure -> setState {
                    // A failure without a message still gets readable text, so the thread screen
                    // never shows a blank error.
                    copy(isLoadingThread = false, threadError = outcome.error.message ?: "Couldn't open this conversation")
                }
            }
        }
    }

    /** Clear a conversation's unread count locally so badges update without a refetch. */
    private fun markConversationRead(studentId: Long) {
        val inbox = currentState.inbox ?: return
        // Example: inbox unread 5 with this child's conversations holding 3 leaves 2.
        // coerceAtLeast keeps the badge from going negative if the counts disagree.
        val cleared = inbox.conversations.filter { it.studentId == studentId }.sumOf { it.unread }
        // Nothing to clear means no state emission.
        if (cleared == 0) return
        setState {
            copy(
                inbox = inbox.copy(
                    unread = (inbox.unread - cleared).coerceAtLeast(0),
                    conversations = inbox.conversations.map {
                        if (it.studentId == studentId) it.copy(unread = 0) else it
                    },
                ),
            )
        }
    }

    /** Post the composer text as one reply, then refresh the thread and the inbox counts. */
    private fun sendReply() {
        val thread = currentState.thread ?: return
        val replyToId = thread.replyToId ?: return
        // canSendReply is checked only after the thread and its replyToId exist; the draft sent is
        // the trimmed text.
        if (!currentState.canSendReply) return
        val drafted = currentState.replyDraft.trim()
        viewModelScope.launch {
            setState { copy(isSendingReply = true, threadError = null) }
            when (val outcome = repository.reply(replyToId, drafted)) {
                is AppResult.Success -> {
                    setState { copy(isSendingReply = false, replyDraft = "") }
                    // openThread resets the draft and reloads the thread in its own coroutine;
                    // fetchInbox then refreshes the counts from the server.
                    openThread(thread.studentId)
                    fetchInbox()
                }
                is AppResult.Failure -> setState {
                    copy(isSendingReply = false, threadError = outcome.error.message ?: "Couldn't send your reply")
                }
            }
        }
    }

    /** Mark the message read in the local inbox, then on the server. */
    internal fun markRead(messageId: Long) {
        val inbox = currentState.inbox ?: return
        // Only an unread message with this id passes, so a repeat open or an unknown id never
        // decrements the count twice.
        if (inbox.items.none { it.id == messageId && !it.read }) return
        setState {
            copy(
                inbox = inbox.copy(
                    unread = (inbox.unread - 1).coerceAtLeast(0),
                    items = inbox.items.map { if (it.id == messageId) it.copy(read = true) else it },
                ),
            )
        }
        // The local change is made before this call, and the call's result is ignored.
        viewModelScope.launch { repository.markRead(messageId) }
    }

    /**
     * Forget the token server-side first, then clear credentials — sign-out
     * must not ring this phone's pushes afterwards — then notify the shell.
     */
    private fun signOut() {
        setState { copy(confirmSignOut = false) }
        viewModelScope.launch {
            // Without a push token, sign-out goes straight to logout.
            currentPushToken()?.let { repository.forgetDevice(it) }
            authRepository.logout()
            sendEffect(ParentEffect.SignedOut)
        }
    }

    private fun openPrintableSheet() {
        val open = currentState.openResult ?: return
        // openingSheet is shared with the report card, so only one printable document opens at a
        // time and further taps are ignored until it settles.
        if (currentState.openingSheet) return
        setState { copy(openingSheet = true) }
        viewModelScope.launch {
            when (val outcome = repository.resultHtml(open.studentId, open.examId)) {
                is AppResult.Success -> {
                    setState { copy(openingSheet = false) }
                    // The document name is keyed by student and exam, e.g. student 12 and exam 3
                    // give "result-12-3".
                    openHtmlDocument("result-${open.studentId}-${open.examId}", outcome.data)
                }
                is AppResult.Failure -> setState {
                    copy(openingSheet = false, errorMessage = outcome.error.message)
                }
            }
        }
    }

    private fun openPrintableCard() {
        val studentId = currentState.selectedChildId ?: return
        // Same shared openingSheet guard as the result sheet.
        if (currentState.openingSheet) return
        setState { copy(openingSheet = true) }
        viewModelScope.launch {
            when (val outcome = repository.reportCardHtml(studentId)) {
                is AppResult.Success -> {
                    setState { copy(openingSheet = false) }
                    openHtmlDocument("report-card-$studentId", outcome.data)
                }
                is AppResult.Failure -> setState {
                    copy(openingSheet = false, errorMessage = outcome.error.message)
                }
            }
        }
    }
}

/** How long a tapped push waits for the inbox to load. */
private const val INBOX_WAIT_MS = 20_000L

private const val MAX_REPLY = 1000
