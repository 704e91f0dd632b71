package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.CreateConcessionRequestDto
import online.renlenex.app.data.remote.dto.FamilyChargeInputDto
import online.renlenex.app.data.remote.dto.FamilyPaymentLineDto
import online.renlenex.app.data.remote.dto.FamilyPaymentRequestDto
import online.renlenex.app.data.remote.dto.StoreKitSizeDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.FamilyDues
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.NewConcession
import online.renlenex.app.domain.model.NewFamilyPayment
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.repository.FeeRepository

class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    /**
     * A null amount is passed to the API unchanged.
     */
    override suspend fun familyDues(guardianId: Long, amount: String?): AppResult<FamilyDues> =
        call { feesApi.guardianDues(guardianId, amount).toFamilyDues() }

    override suspend fun recordFamilyPayment(
        payment: NewFamilyPayment,
        idempotencyKey: String,
    ): AppResult<FamilyReceipt> = call {
        val dto = FamilyPaymentRequestDto(
            guardianId = payment.guardianId,
            mode = payment.mode.value,
            lines = payment.lines.map {
                FamilyPaymentLineDto(
                    studentId = it.studentId,
                    amount = it.amount,
                )
            },
            paidOn = payment.paidOn,
            charges = payment.charges.map { c ->
                val store = c.store
                // A charge without store data sends null variant, kit and quantity, and an empty
                // kit-size list rather than null.
                FamilyChargeInputDto(
                    studentId = c.studentId,
                    chargeItemId = c.chargeItemId,
                    name = c.name,
                    amount = c.amount,
                    note = c.note,
                    variantId = store?.variantId,
                    kitId = store?.kitId,
                    quantity = store?.quantity,
                    kitSizes = store?.kitSizes
                        ?.map { (item, variant) -> StoreKitSizeDto(item, variant) }
                        .orEmpty(),
                )
            },
        )
        // The caller's idempotency key is sent with the request unchanged.
        feesApi.recordFamilyPayment(dto, idempotencyKey).toFamilyReceipt()
    }

    override suspend fun collectionSummary(campusId: Long?): AppResult<CollectionSummary> = call {
        val s = feesApi.collectionSummary(campusId)
        // The arguments are positional, so their order must match the CollectionSummary
        // constructor. Swapping two fields of the same type would still compile.
        CollectionSummary(
            s.collectedToday,
            s.totalDue,
            s.studentsWithDues,
            s.paymentsToday,
            s.myCollectedToday,
            s.myPaymentsToday,
        )
    }

    override suspend fun applyConcession(concession: NewConcession): AppResult<StudentBalance> = call {
        // Concessions from this path are always a flat amount off.
        val dto = CreateConcessionRequestDto(
            studentId = concession.studentId,
            basis = "FLAT",
            amountOff = concession.amount,
            reason = concession.reason,
        )
        // Only the balance and state from the concession response are kept.
        feesApi.createConcession(dto).let { StudentBalance(it.balance, it.state) }
    }

    /**
     * Coroutine cancellation is rethrown so the caller still stops instead of getting a Failure.
     * Every other throwable, including errors thrown while mapping, becomes AppResult.Failure.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
