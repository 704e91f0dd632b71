/*
 * Summarizes one student's thread: the latest message, whether the school sent it, when, and
 * unread count. With no teacher name, class "4B" yields title "4B teacher"; with neither, a
 * generic label.
 */
package online.renlenex.app.domain.model

data class InboxConversation(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val teacherName: String? = null,
    val teacherPhotoUrl: String? = null,
    val lastBody: String,
    val lastFromSchool: Boolean,
    val lastAt: String,
    val unread: Int,
) {
    /** Display title — the teacher's name, else a class-based fallback. */
    val title: String
        get() = teacherName
            ?: className?.let { "$it teacher" }
            ?: "Your child's teacher"
}
