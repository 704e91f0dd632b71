package online.renlenex.app.domain.model

/** Counts of entries created, updated and removed by a save. */
data class FeePlanSaveResult(
    val created: Int,
    val updated: Int,
    val removed: Int,
)
