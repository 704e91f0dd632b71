/*
 * Bundles inbox thread summaries with an unread total and a scope that defaults to CAMPUS.
 */
package online.renlenex.app.domain.model

data class MessageThreads(
    val threads: List<MessageThread> = emptyList(),
    val unreadTotal: Int = 0,
    val scope: ThreadScope = ThreadScope.CAMPUS,
)
