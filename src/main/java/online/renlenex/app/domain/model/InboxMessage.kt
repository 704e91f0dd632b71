package online.renlenex.app.domain.model

/** An in-app inbox message. */
data class InboxMessage(
    val id: Long,
    val event: String,
    /** Event key; empty when none was supplied. */
    val eventKey: String = "",
    val body: String,
    val studentName: String?,
    /** Student the message belongs to; null when none was supplied. */
    val studentId: Long? = null,
    val sentAt: String,
    val read: Boolean,
)
