/*
 * Holds an unread count, messages, and conversations, which default to empty.
 */
package online.renlenex.app.domain.model

data class Inbox(
    val unread: Int,
    val items: List<InboxMessage>,
    val conversations: List<InboxConversation> = emptyList(),
)
