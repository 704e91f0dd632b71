package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.CancelRunRequestDto
import online.renlenex.app.data.remote.dto.GenerateInvoicesRequestDto
import online.renlenex.app.data.remote.dto.RecordPaymentRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CancelledInvoice
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.InvoiceRun
import online.renlenex.app.domain.model.InvoiceRunResult
import online.renlenex.app.domain.model.NewPayment
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.repository.FeeRepository

/**
 * [FeeRepository] backed by [FeesApi]. Maps DTOs → domain models here and forwards
 * the caller-provided idempotency key unchanged.
 */
class FeeRepositoryImpl(private val feesApi: FeesApi) : FeeRepository {

    override suspend fun cancelRun(
        periodLabel: String,
        reason: String?,
        campusId: Long?,
    ): AppResult<CancelledRun> = call {
        // The DTO mapping runs inside call, so an exception while mapping also comes back as a
        // Failure rather than escaping.
        feesApi.cancelRun(CancelRunRequestDto(periodLabel = periodLabel, reason = reason, campusId = campusId))
            .toCancelledRun()
    }

    override suspend fun previewCancelRun(
        periodLabel: String,
        campusId: Long?,
    ): AppResult<CancelledRun> = call {
        // A preview sends no reason; it uses the same request shape as the real cancel.
        feesApi.cancelRunPreview(CancelRunRequestDto(periodLabel = periodLabel, campusId = campusId))
            .toCancelledRun()
    }

    override suspend fun cancelInvoice(invoiceId: Long, reason: String?): AppResult<CancelledInvoice> = call {
        feesApi.cancelInvoice(invoiceId, reason).let {
            CancelledInvoice(it.invoiceId, it.periodLabel, it.reversed, it.balance)
        }
    }

    override suspend fun generateInvoices(run: InvoiceRun, campusId: Long?): AppResult<InvoiceRunResult> =
        call {
            feesApi.generateInvoices(
                GenerateInvoicesRequestDto(
                    classId = run.classId,
                    academicYear = run.academicYear,
                    periodLabel = run.periodLabel,
                    billingFrequency = run.billingFrequency.value,
                    periodStart = run.periodStart,
                    periodEnd = run.periodEnd,
                    campusId = campusId,
                ),
            ).let {
                InvoiceRunResult(it.periodLabel, it.generated, it.skipped, it.eligibleStudents)
            }
        }

    override suspend fun recordPayment(payment: NewPayment, idempotencyKey: String): AppResult<Receipt> = call {
        feesApi.recordPayment(
            RecordPaymentRequestDto(
                studentId = payment.studentId,
                amount = payment.amount,
                paymentMode = payment.mode.value,
                paidOn = payment.paidOn,
                charges = payment.charges.map { it.toDto() },
            ),
            idempotencyKey = idempotencyKey,
        ).toReceipt()
    }

    /**
     * Runs [block] and wraps its value in [AppResult.Success]; any failure other than
     * coroutine cancellation becomes an [AppResult.Failure].
     */
    private inline fun <T> call(block: () -> T): AppResult<T> =
        try {
            AppResult.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }

}
