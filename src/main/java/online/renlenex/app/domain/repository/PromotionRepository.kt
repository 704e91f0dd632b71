package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionRequestItem
import online.renlenex.app.domain.model.RollbackResult

/**
 * The promotion + rollover flow. Failures map to AppResult.
 */
interface PromotionRepository {

    /** Promote [items] into [toAcademicYear]. */
    suspend fun promote(
        toAcademicYear: String,
        campusId: Long?,
        items: List<PromotionRequestItem>,
    ): AppResult<PromoteResult>

    /** Roll back ONE student's latest promotion. */
    suspend fun rollback(studentId: Long): AppResult<RollbackResult>
}
