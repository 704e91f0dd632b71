package online.renlenex.app.domain.model

/**
 * A parent's message thread for one student. `canReply` tells whether
 * the parent may currently reply.
 *
 * `replyToId` is the id of the message replies should be threaded
 * under; null when there is none.
 */
data class ParentThread(
    val studentId: Long,
    val studentName: String = "",
    val canReply: Boolean = false,
    val messages: List<ParentThreadMessage> = emptyList(),
    val replyToId: Long? = null,
    // Who this thread is with.
    val className: String? = null,
    /** The teacher's display name. */
    val teacherName: String? = null,
    val teacherPhotoUrl: String? = null,
) {
    /**
     * What to show as the thread title: prefer the teacher's name, fall
     * back to "`<class>` teacher", then the student's name.
     */
    val title: String
        get() = teacherName
            ?: className?.let { "$it teacher" }
            ?: studentName
}
