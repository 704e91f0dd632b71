package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.repository.FeeRepository
import java.util.concurrent.CancellationException

// Each call wraps the remote result in AppResult; cancellation is rethrown,
// any other failure becomes AppResult.Failure.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    override suspend fun classDuesHtml(classId: Long, campusId: Long?): AppResult<String> = try {
        AppResult.Success(feesApi.classDuesHtml(classId, campusId))
    } catch (e: CancellationException) {
        // This catch must stay ahead of the Throwable one. Otherwise a cancelled call would come
        // back as a Failure and the coroutine would keep running instead of stopping.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun classInvoicesHtml(
        classId: Long,
        periodLabel: String,
        academicYear: String?,
        campusId: Long?,
    ): AppResult<String> = try {
        AppResult.Success(feesApi.classInvoicesHtml(classId, periodLabel, academicYear, campusId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun receiptHtml(paymentId: Long, format: ReceiptFormat): AppResult<String> = try {
        // The API takes the format's value field, not the enum itself.
        AppResult.Success(feesApi.receiptHtml(paymentId, format.value))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun familyReceiptHtml(
        groupId: Long,
        format: ReceiptFormat,
    ): AppResult<String> = try {
        AppResult.Success(feesApi.familyReceiptHtml(groupId, format.value))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun services(campusId: Long?): AppResult<List<OptionalService>> = try {
        // Converting items with toService happens inside the try, so a conversion error also comes
        // back as a Failure instead of escaping to the caller.
        AppResult.Success(feesApi.services(campusId).map { it.toService() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

}
