/*
 * Records one student's promotion outcome, the enrollment ids involved and the resulting student
 * status.
 */
package online.renlenex.app.domain.model

data class PromotionOutcomeRow(
    val studentId: Long,
    val result: PromotionResult,
    val completedEnrollmentId: Long?,
    val newEnrollmentId: Long?,
    val studentStatus: String
)
