package online.renlenex.app.domain.model

/**
 * One mark row for a student on a paper, optionally for a single component.
 */
data class MarkEntry(
    val studentId: Long,
    val paperId: Long,
    val componentId: Long? = null,
    val marks: String? = null,
    val grade: String? = null,
    val state: String = "ENTERED",
    val isAbsent: Boolean = false,
    val graceMarks: String? = null,
    val graceReason: String? = null,
)
