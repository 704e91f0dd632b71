package online.renlenex.app.domain.model

/** One homework item. */
data class Homework(
    val id: Long,
    val classId: Long,
    val className: String,
    val subjectId: Long,
    val subjectName: String,
    val assignedOn: String,
    val dueOn: String?,
    val body: String,
    val attachments: List<String>,
    val postedByName: String?,
    val edited: Boolean,
    val canEdit: Boolean,
    val photosRemoved: Boolean,
)
