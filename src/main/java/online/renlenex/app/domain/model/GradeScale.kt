package online.renlenex.app.domain.model

/** A grading scale with its grade bands. */
data class GradeScale(
    val id: Long,
    val name: String,
    // Scale usage, e.g. SCHOLASTIC.
    val usage: String = "SCHOLASTIC",
    val isDefault: Boolean = false,
    val bands: List<GradeBand> = emptyList()
)
