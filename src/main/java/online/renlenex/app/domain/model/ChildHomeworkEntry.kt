package online.renlenex.app.domain.model

/** One homework entry in a child's list. */
data class ChildHomeworkEntry(
    val id: Long,
    val subjectName: String,
    val assignedOn: String,
    val dueOn: String?,
    val body: String,
    val attachments: List<String>,
    val teacherName: String?,
    val edited: Boolean,
    val photosRemoved: Boolean
)
