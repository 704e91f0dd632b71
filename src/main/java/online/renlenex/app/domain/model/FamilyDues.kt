package online.renlenex.app.domain.model

/** Aggregated dues across all children linked to one guardian. */
data class FamilyDues(
    val guardianId: Long,
    val guardianName: String,
    /** Total due across all children. */
    val totalDue: String,
    val children: List<FamilyChildDue>,
)
