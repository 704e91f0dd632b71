package online.renlenex.app.feature.messaging

import online.renlenex.app.domain.model.AuthUser

/**
 * The top-level segments of the Messaging module, each gated by a permission.
 */
enum class MessagingSegment(
    val label: String,
    val permission: String,
) {
    /**
     * Entry order is forUser's result order, so reordering entries reorders segments.
     */
    Conversations("Chats", "MESSAGE_PARENTS"),
    Announce("Announce", "SEND_ANNOUNCEMENTS"),
    Activity("Activity", "SEND_ALERTS"),
    Setup("Setup", "MANAGE_MESSAGING");

    companion object {
        /** The segments [user] may open, in declaration order; none without a user. */
        fun forUser(user: AuthUser?): List<MessagingSegment> =
            entries.filter { user?.can(it.permission) == true }
    }
}
