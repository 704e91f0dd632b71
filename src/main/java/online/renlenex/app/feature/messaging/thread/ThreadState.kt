package online.renlenex.app.feature.messaging.thread

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.MessageConversation

/** Complete, immutable UI state for the messaging thread (MVI). */
data class ThreadState(
    val studentId: Long = 0L,
    val conversation: MessageConversation? = null,
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val draft: String = "",
    val isSending: Boolean = false,
    val sendError: String? = null,
    val alsoSms: Boolean = false,
) : UiState {
    /** True only when the guardian has no app installed. */
    val needsSms: Boolean
        get() = conversation?.let { !it.appInstalled } ?: false

    /** The guardian has no app and no SMS allowance is known. */
    val unreachable: Boolean
        get() = needsSms && conversation?.smsRemainingToday == null

    /** The guardian has no app and today's SMS budget is spent. */
    val outOfSms: Boolean
        get() = needsSms && (conversation?.smsRemainingToday ?: 0) <= 0

    /**
     * Sending needs a non-blank draft and no send in flight. A guardian without the app can only
     * be reached by SMS: alsoSms ticked and at least one SMS left today. An unknown allowance
     * blocks sending too.
     */
    val canSend: Boolean
        get() = draft.isNotBlank() && !isSending &&
            (!needsSms || alsoSms) && !unreachable && !outOfSms
}
