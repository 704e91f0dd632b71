package online.renlenex.app.feature.parent

import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage

/**
 * One row in the parent inbox: either an [InboxConversation][InboxEntry.Conversation] or an
 * [InboxEntry.Notice]. [at] is the entry's timestamp.
 */
sealed interface InboxEntry {
    val at: String

    data class Conversation(val conversation: InboxConversation) : InboxEntry {
        /**
         * Taken from the conversation's lastAt, so a conversation sorts by its latest message, not
         * by when it began.
         */
        override val at: String get() = conversation.lastAt
    }

    data class Notice(val message: InboxMessage) : InboxEntry {
        override val at: String get() = message.sentAt
    }
}
