package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.FeePlanCellInputDto
import online.renlenex.app.data.remote.dto.SaveFeePlanRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanCell
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.domain.model.FeePlanSaveResult
import online.renlenex.app.domain.model.PublishResult
import online.renlenex.app.domain.model.PublishRun
import online.renlenex.app.domain.repository.FeeRepository
import java.util.concurrent.CancellationException

// Reads and saves fee plans and previews or publishes invoices, mapping each
// remote result into a domain result; cancellation is rethrown, any other
// error becomes a domain error.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    // ── Fee plan ───────────────────────────────────────────────────────────

    override suspend fun plan(academicYear: String, campusId: Long?): AppResult<FeePlan> =
        try {
            // campusId is passed through unchanged, including null.
            val r = feesApi.getPlan(academicYear = academicYear, campusId = campusId)
            AppResult.Success(
                FeePlan(
                    academicYear = r.academicYear,
                    campusId = r.campusId,
                    classes = r.classes.map { c ->
                        FeePlanClass(
                            classId = c.classId,
                            className = c.className,
                            section = c.section,
                            heads = c.heads.map { it.toFeeHead() },
                        )
                    },
                ),
            )
        } catch (e: CancellationException) {
            // Rethrown ahead of the Throwable catch so a cancelled coroutine stops instead of
            // being reported as a Failure; this catch must stay first here and in every method
            // below.
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun savePlan(
        academicYear: String,
        cells: List<FeePlanCell>,
        campusId: Long?,
    ): AppResult<FeePlanSaveResult> =
        try {
            val r = feesApi.savePlan(
                SaveFeePlanRequestDto(
                    academicYear = academicYear,
                    campusId = campusId,
                    cells = cells.map {
                        // Arguments are positional, so they must follow the DTO's parameter order;
                        // billing frequency and rule are sent as their value fields.
                        FeePlanCellInputDto(
                            it.classId,
                            it.name,
                            it.billingFrequency.value,
                            it.amount,
                            it.billingRule.value,
                        )
                    },
                ),
            )
            // Counts are passed positionally as created, updated, removed.
            AppResult.Success(FeePlanSaveResult(r.created, r.updated, r.removed))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // ── Bulk publish ───────────────────────────────────────────────────────

    override suspend fun previewInvoices(
        run: PublishRun,
        campusId: Long?,
    ): AppResult<PublishResult> =
        try {
            // The request is built from run plus campusId, and the response is mapped to a
            // PublishResult.
            AppResult.Success(feesApi.previewInvoices(run.toDto(campusId)).toPublishResult())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun publishInvoices(
        run: PublishRun,
        campusId: Long?,
    ): AppResult<PublishResult> =
        try {
            // Builds the same request as the preview but calls generateAllInvoices; the two
            // methods differ only in the endpoint.
            AppResult.Success(feesApi.generateAllInvoices(run.toDto(campusId)).toPublishResult())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }
}
