package online.renlenex.app.domain.model

/** One subject's result for a student in a finalized exam. */
data class FinalizedSubject(
    val subjectId: Long,
    val name: String,
    val obtained: String? = null,
    val maxMarks: String? = null,
    val percentage: String? = null,
    val grade: String? = null,
    val state: String = "ENTERED",
    val passed: Boolean = true,
    val counted: Boolean = true,
)
