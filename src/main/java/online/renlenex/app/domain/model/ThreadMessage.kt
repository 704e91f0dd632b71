package online.renlenex.app.domain.model

/**
 * A message in a thread. [authorName] names the sender when known. [status] is the
 * delivery state, e.g. DELIVERED / READ / FAILED / PENDING; [channel] is how it was sent.
 */
data class ThreadMessage(
    val id: Long,
    val body: String,
    val outbound: Boolean,
    val authorName: String? = null,
    val sentAt: String,
    val status: String,
    val channel: String,
    val error: String? = null,
) {
    /**
     * These are exact, case-sensitive string checks. Any other status, including lowercase, leaves
     * failed, pending, readByParent and delivered all false.
     */
    val failed: Boolean get() = status == "FAILED"
    val pending: Boolean get() = status == "PENDING"
    /** Confirmed read by the parent. */
    val readByParent: Boolean get() = status == "READ"
    /** Delivered or read (reading implies delivery). */
    val delivered: Boolean get() = status == "DELIVERED" || readByParent
}
