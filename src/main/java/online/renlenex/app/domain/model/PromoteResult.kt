/*
 * Sums up a promotion run: target academic year, processed count and per-student outcomes.
 */
package online.renlenex.app.domain.model

data class PromoteResult(
    val toAcademicYear: String,
    val processed: Int,
    val results: List<PromotionOutcomeRow>
)
