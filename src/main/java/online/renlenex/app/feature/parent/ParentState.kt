package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.ParentProfile
import online.renlenex.app.domain.model.ParentThread
import online.renlenex.app.domain.model.ParentTransport
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.StatementEntry
import online.renlenex.app.feature.homework.PhotoViewerState

/**
 * Parent shell/dashboard state. The per-child payloads are `null` (or empty)
 * until loaded.
 */
data class ParentState(
    val tab: ParentTab = ParentTab.HOME,
    /** First profile load in flight. */
    val isLoading: Boolean = true,
    val profile: ParentProfile? = null,
    /** The child every child-scoped surface shows. */
    val selectedChildId: Long? = null,
    // ── Per-child payloads (for the selected child) ───────────────────────
    val fees: ChildFees? = null,
    val attendance: ChildAttendance? = null,
    val transport: ParentTransport? = null,
    val library: LibraryBorrowerLoans? = null,
    val statement: List<StatementEntry> = emptyList(),
    val receipts: List<ChildReceipt> = emptyList(),
    val results: List<MarkSheet> = emptyList(),
    val reportCard: ReportCard? = null,
    val openReportCard: Boolean = false,
    /** A result sheet opened in the bottom sheet, if any. */
    val openResult: MarkSheet? = null,
    val openingSheet: Boolean = false,
    val inbox: Inbox? = null,
    val homework: ChildHomework? = null,
    /** The Homework bottom sheet is open. */
    val openHomework: Boolean = false,
    /** The full-screen photo viewer, if an attachment is open. */
    val homeworkViewer: PhotoViewerState? = null,
    /** Switching child is in flight. */
    val isSwitching: Boolean = false,
    val errorMessage: String? = null,
    /** Sign-out confirm dialog is open. */
    val confirmSignOut: Boolean = false,
    /** Delete-account confirm dialog is open. */
    val showDeleteAccount: Boolean = false,
    /** A child's full-record sheet open on Home, if any. */
    val openChildRecord: Long? = null,
    /** A statement period open in the bottom sheet, if any. */
    val statementDetail: StatementDetail? = null,
    // ── Inbox ─────────────────────────────────────────────────────────────
    /** Active inbox filter. */
    val inboxFilter: InboxFilter = InboxFilter.ALL,
    /** A non-conversation notice open in the detail bottom sheet, if any. */
    val openMessage: InboxMessage? = null,
    /** The open conversation, if any. */
    val thread: ParentThread? = null,
    /** First fetch of the open thread in flight. */
    val isLoadingThread: Boolean = false,
    /** Thread fetch failed. */
    val threadError: String? = null,
    /** The reply box's live text. */
    val replyDraft: String = "",
    /** A reply send is in flight. */
    val isSendingReply: Boolean = false,
    /** statementDetail sheet is opening (fetch in flight). */
    val isLoadingStatementDetail: Boolean = false,
) : UiState {

    /** The children list, empty until loaded. */
    val children: List<Child> get() = profile?.children.orEmpty()

    /** The currently-selected child record, if any. */
    val selectedChild: Child?
        get() = children.firstOrNull { it.studentId == selectedChildId }

    /** Two or more children → show the child switcher. */
    val hasSiblings: Boolean get() = children.size > 1

    /** Unread count reported by the inbox. */
    val unreadCount: Int get() = inbox?.unread ?: 0

    /**
     * Inbox notices, narrowed by the active filter, which buckets on
     * [InboxMessage.eventKey].
     */
    val visibleInbox: List<InboxMessage>
        get() = inbox?.items.orEmpty().filter { inboxFilter.accepts(it.eventKey) }

    /**
     * Conversation threads, shown only when the active filter accepts
     * direct messages.
     */
    val visibleConversations: List<InboxConversation>
        get() = if (inboxFilter.accepts("DIRECT_MESSAGE")) {
            // The filter is checked once against the fixed "DIRECT_MESSAGE" key, not per
            // conversation, so either every conversation passes or none does. A null inbox (not
            // loaded yet) gives an empty list here rather than null. That keeps visibleEntries
            // safe to build before the first fetch, with only notices, also empty then, in the
            // merged stream.
            inbox?.conversations.orEmpty()
        } else {
            // With direct messages filtered out, visibleEntries holds notices only.
            // unreadConversations still reads inbox directly and ignores the filter, so an unread
            // badge for conversations can be non-zero while this list is empty. For example, two
            // conversations with 3 and 1 unread still give unreadConversations = 4 under a filter
            // that rejects direct messages.
            emptyList()
        }

    /**
     * Every visible Inbox row — conversations and notices — merged into one
     * *newest-first* stream.
     */
    val visibleEntries: List<InboxEntry>
        get() = (
            visibleConversations.map { InboxEntry.Conversation(it) } +
                visibleInbox.map { InboxEntry.Notice(it) }
            ).sortedByDescending { it.at }

    /** Total unread messages across every conversation. */
    val unreadConversations: Int
        get() = inbox?.conversations.orEmpty().sumOf { it.unread }

    /** The reply box can send: non-blank draft, idle, and a live thread. */
    val canSendReply: Boolean
        get() = replyDraft.isNotBlank() && !isSendingReply &&
            thread?.canReply == true && thread?.replyToId != null

    /** The full-record sheet's child, if open. */
    val childRecord: Child? get() = children.firstOrNull { it.studentId == openChildRecord }
}
