package online.renlenex.app.domain.model

/** A co-scholastic area and its grade. */
data class ReportCardCoScholastic(
    val subjectId: Long,
    val name: String,
    /** Null while the area has not been graded. */
    val grade: String? = null
)
