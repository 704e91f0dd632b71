package online.renlenex.app.domain.model

/** One band of a grading scheme. Numbers travel as decimal strings. */
data class GradeBand(
    val grade: String,
    val from: String,
    val to: String,
    val gradePoint: String? = null,
)
