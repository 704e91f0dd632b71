package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.MessageThread
import online.renlenex.app.domain.model.MessagingAudience
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationLogItem
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.SmsDevices
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.ThreadScope

/** Everything the Messaging screen renders. */
data class MessagingState(
    // Conversations is the default segment.
    val segment: MessagingSegment = MessagingSegment.Conversations,
    /** The segments available to the current user. */
    val segments: List<MessagingSegment> = emptyList(),
    val isSuperAdmin: Boolean = false,
    val isLoading: Boolean = true,
    val loadError: String? = null,

    // Setup
    val devices: SmsDevices = SmsDevices(),
    val fromNumber: String = "",
    val schoolName: String = "",
    val overdueCount: Int? = null,
    val absentCount: Int? = null,
    /** Parents reachable in-app; `null` until loaded. */
    val overdueAppCount: Int? = null,
    val absentAppCount: Int? = null,
    /** "today" (YYYY-MM-DD); empty until loaded. */
    val today: String = "",

    // Composer — BROADCAST
    val audience: AnnouncementAudience = AnnouncementAudience.ALL,
    val body: String = "",
    val bodyError: String? = null,
    /**
     * The announcement template's wording, with `{{2}}` = the message. `null` = not set up yet,
     * so a broadcast can't send.
     */
    val announcementTemplate: String? = null,
    val classes: List<SchoolClass> = emptyList(),
    val selectedClassIds: Set<Long> = emptySet(),
    val studentQuery: String = "",
    val studentResults: List<StudentSummary> = emptyList(),
    val selectedStudent: StudentSummary? = null,
    val isSearchingStudents: Boolean = false,
    val appReach: Int? = null,
    val smsReach: Int? = null,
    val isCountingReach: Boolean = false,

    // Composer — INSIGHTS
    val pendingSend: PendingSend? = null,
    val showCancelAllConfirm: Boolean = false,
    val isSending: Boolean = false,
    /** One-shot outcome toast. */
    val sendResult: String? = null,
    val sendFailed: Boolean = false,

    // Message log
    val log: List<NotificationLogItem> = emptyList(),
    val isLoadingLog: Boolean = false,
    val logEventFilter: NotificationEvent? = null,
    val logStatusFilter: MessageStatus? = null,
    /** The single row currently retrying / cancelling. */
    val retryingId: Long? = null,
    val isRetryingAll: Boolean = false,
    val cancellingId: Long? = null,
    val isCancellingAll: Boolean = false,
    val failureDetailId: Long? = null,
    val showingUnreachable: Boolean = false,
    val audienceSummary: MessagingAudience? = null,
    val isLoadingAudience: Boolean = false,

    // Conversations
    val threads: List<MessageThread> = emptyList(),
    val threadScope: ThreadScope = ThreadScope.CAMPUS,
    val unreadThreads: Int = 0,
    val isLoadingThreads: Boolean = false,
    val threadsError: String? = null,
    /** The inbox Unread-only chip. */
    val unreadOnly: Boolean = false,
    val newMessageOpen: Boolean = false,
) : UiState {

    /** The number of log entries that failed. */
    val failedCount: Int get() = log.count { it.status.isFailure }

    /** The wording currently on the canvas, when it matches one of ours. */
    val selectedTemplate: MessageTemplate? get() = MessageTemplate.matching(body)

    /** A paired phone can send. */
    val channelReady: Boolean get() = devices.hasSendingPhone

    /** Sum of app and SMS reach; null while neither is known. */
    val reach: Int?
        get() = if (appReach == null && smsReach == null) null else (appReach ?: 0) + (smsReach ?: 0)

    /** Can a message go to anyone at all? A sending phone or at least one app-reachable parent. */
    val canReachAnyone: Boolean
        get() = channelReady || (appReach ?: 0) > 0

    // This count is read straight from devices. It is above zero with no sending phone whenever
    // queueStalled is true.
    val queued: Int get() = devices.queued

    /** Messages waiting and no phone to drain them. */
    val queueStalled: Boolean get() = devices.queued > 0 && !devices.hasSendingPhone

    /** The announcement template lacks the message placeholder ({{2}}), so the body wouldn't send. */
    val templateDropsBody: Boolean
        get() = announcementTemplate?.let { BODY_PLACEHOLDER !in it } ?: false

    // Must test the same rules as sendBlockedReason plus isSending. A rule added to only one of
    // them lets the button state and its hint disagree.
    val canSend: Boolean
        get() = canReachAnyone &&
            body.isNotBlank() &&
            !isSending &&
            announcementTemplate != null &&
            !templateDropsBody &&
            when (audience) {
                // An empty class selection would target nobody, so CLASSES needs at least one id.
                AnnouncementAudience.CLASSES -> selectedClassIds.isNotEmpty()
                // STUDENT sends to exactly one chosen student, so it waits for a selection.
                AnnouncementAudience.STUDENT -> selectedStudent != null
                else -> true
            }

    /** Why Send is disabled; null when sendable-by-state. */
    val sendBlockedReason: String?
        get() = when {
            // Checked first so no reason shows while a send is in flight, even though canSend is
            // false then.
            isSending -> null
            // A null appReach counts as zero, so with no sending phone Send stays blocked until
            // the app count arrives and is above zero.
            !canReachAnyone -> "Pair a phone to send"
            // Only the first failing rule is reported, so this order sets which hint the user
            // sees.
            announcementTemplate == null -> "Set a wording in Setup"
            templateDropsBody -> "Fix the wording in Setup"
            body.isBlank() -> "Type a message"
            // The audience checks come last, so they only show once reach, wording and body all
            // pass.
            audience == AnnouncementAudience.CLASSES && selectedClassIds.isEmpty() -> "Pick a class"
            audience == AnnouncementAudience.STUDENT && selectedStudent == null -> "Pick a student"
            else -> null
        }

    private companion object {
        /**
         * templateDropsBody only checks that this exact text appears in the wording. A null
         * template is not counted as dropping the body, but canSend still blocks it.
         */
        const val BODY_PLACEHOLDER = "{{2}}"
    }
}
