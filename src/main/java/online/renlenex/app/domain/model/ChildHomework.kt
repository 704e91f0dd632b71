package online.renlenex.app.domain.model

/** A child's view of school homework. */
data class ChildHomework(
    val studentId: Long,
    val className: String?,
    val today: String,
    val entries: List<ChildHomeworkEntry>
)
