package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.PromoteStudentsResponseDto
import online.renlenex.app.data.remote.dto.RollbackResponseDto
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionOutcomeRow
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.RollbackResult

/** Maps the wire promotion-run response onto its domain shape. */
private fun PromoteStudentsResponseDto.toPromoteResult(): PromoteResult = PromoteResult(
    toAcademicYear = toAcademicYear,
    processed = processed,
    results = results.map {
        // One row per wire result, in the server's order. The raw result string goes through
        // PromotionResult.from; every other field is copied unchanged.
        PromotionOutcomeRow(
            studentId = it.studentId,
            result = PromotionResult.from(it.result),
            completedEnrollmentId = it.completedEnrollmentId,
            newEnrollmentId = it.newEnrollmentId,
            studentStatus = it.studentStatus,
        )
    },
)

/** Maps the wire rollback response onto its domain shape. */
private fun RollbackResponseDto.toRollbackResult(): RollbackResult = RollbackResult(
    studentId = studentId,
    removedEnrollmentId = removedEnrollmentId,
    reactivatedEnrollmentId = reactivatedEnrollmentId,
    studentStatus = studentStatus,
)
