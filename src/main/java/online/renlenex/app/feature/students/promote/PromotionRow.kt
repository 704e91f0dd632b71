package online.renlenex.app.feature.students.promote

import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.StudentSummary

/** One student row: the student, their result, and whether it is included (default true). */
data class PromotionRow(
    val student: StudentSummary,
    val result: PromotionResult,
    val included: Boolean = true,
)
