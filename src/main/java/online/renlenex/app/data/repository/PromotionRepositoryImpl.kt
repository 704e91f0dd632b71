package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.PromotionApi
import online.renlenex.app.data.remote.dto.PromoteStudentsRequestDto
import online.renlenex.app.data.remote.dto.PromoteStudentsResponseDto
import online.renlenex.app.data.remote.dto.PromotionItemDto
import online.renlenex.app.data.remote.dto.RollbackResponseDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionOutcomeRow
import online.renlenex.app.domain.model.PromotionRequestItem
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.RollbackResult
import online.renlenex.app.domain.repository.PromotionRepository

class PromotionRepositoryImpl(
    private val promotionApi: PromotionApi,
) : PromotionRepository {

    override suspend fun promote(
        toAcademicYear: String,
        campusId: Long?,
        items: List<PromotionRequestItem>,
    ): AppResult<PromoteResult> = call {
        // Each item's result is sent as its value string. A rollNo that is blank or only
        // whitespace is sent as null, so "  " and null produce the same request.
        val dto = PromoteStudentsRequestDto(
            toAcademicYear = toAcademicYear,
            campusId = campusId,
            items = items.map {
                PromotionItemDto(
                    studentId = it.studentId,
                    result = it.result.value,
                    toClassId = it.toClassId,
                    rollNo = it.rollNo?.takeIf { r -> r.isNotBlank() },
                )
            },
        )
        promotionApi.promote(dto).toPromoteResult()
    }

    /**
     * A rollback is identified by the student id alone. The reply reports which enrollment was
     * removed and which one was reactivated.
     */
    override suspend fun rollback(studentId: Long): AppResult<RollbackResult> = call {
        promotionApi.rollback(studentId).toRollbackResult()
    }

    // Cancellation is rethrown; any other failure becomes a domain error.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, block runs in the caller's suspend context. That lets it invoke
        // suspend API methods even though its type is not marked suspend.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}

/** Maps the wire promotion-run response onto its domain shape. */
private fun PromoteStudentsResponseDto.toPromoteResult(): PromoteResult = PromoteResult(
    toAcademicYear = toAcademicYear,
    processed = processed,
    results = results.map {
        // The result string is converted with PromotionResult.from. The enrollment ids and the
        // student status are copied unchanged.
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
