package online.renlenex.app.domain.model

/**
 * A single student's promotion decision.
 */
data class PromotionRequestItem(
    val studentId: Long,
    val result: PromotionResult,
    /** Optional explicit target class. */
    val toClassId: Long? = null,
    val rollNo: String? = null
)
