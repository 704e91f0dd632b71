package online.renlenex.app.domain.model

/** A conversation summary for the inbox. */
data class MessageThread(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val photoUrl: String? = null,
    val guardianName: String? = null,
    val lastMessage: String,
    val lastAt: String,
    val lastFromSchool: Boolean,
    val unread: Int = 0,
)
