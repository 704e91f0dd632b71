package online.renlenex.app.domain.model

/**
 * The outcome of a [FeeBroadcast].
 */
data class FeeBroadcastResult(
    val name: String,
    val academicYear: String,
    /** Classes the fee was applied to. */
    val applied: Int,
    /** Classes that were skipped. */
    val skipped: Int,
    /** Total number of classes. */
    val totalClasses: Int,
)
