package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.AddChargeRequestDto
import online.renlenex.app.data.remote.dto.CreateStudentDiscountRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChargeResult
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.StudentDiscount
import online.renlenex.app.domain.repository.FeeRepository

// Suspending calls that add and remove fee charges and student discounts,
// mapping their results or failures into AppResult values. Cancellation is
// rethrown so coroutine cancellation is never reported as a failure.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {
    /**
     * Success means only that the call did not throw; the response is never read.
     */
    override suspend fun deleteChargeItem(id: Long): AppResult<Unit> = try {
        feesApi.deleteChargeItem(id)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        // Keep this catch ahead of the Throwable one. If the order is reversed, cancellation
        // becomes a Failure and the caller carries on as if the call had finished.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun addCharge(studentId: Long, lines: List<NewChargeLine>): AppResult<ChargeResult> = try {
        feesApi.addCharge(studentId, AddChargeRequestDto(lines.map { it.toDto() }))
            .let { AppResult.Success(ChargeResult(it.invoiceId, it.total, it.balance)) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun discounts(studentId: Long): AppResult<List<StudentDiscount>> = try {
        // An empty list from the server is still a Success, not a Failure.
        AppResult.Success(feesApi.discounts(studentId).map { it.toDiscount() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun addDiscount(
        studentId: Long, label: String, type: DiscountKind, value: String, headNames: List<String>,
    ): AppResult<StudentDiscount> = try {
        // The kind is sent as its value field, and value is passed through as the raw string
        // without parsing.
        AppResult.Success(
            feesApi.addDiscount(studentId, CreateStudentDiscountRequestDto(label, type.value, value, headNames))
                .toDiscount()
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun deleteDiscount(studentId: Long, discountId: Long): AppResult<Unit> = try {
        feesApi.deleteDiscount(studentId, discountId)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}
