package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.AssignServiceRequestDto
import online.renlenex.app.data.remote.dto.CreateChargeItemDto
import online.renlenex.app.data.remote.dto.UpdateChargeItemDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.domain.model.NewChargeItem
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.repository.FeeRepository

// Fee operations that call the fees API: assigning and unassigning services, and
// listing, creating and updating charge items. Each one maps the API result to an
// AppResult and turns any failure other than cancellation into a domain error.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    // ---- assignments ----

    override suspend fun assignService(studentId: Long, tierId: Long): AppResult<StudentService> =
        runCatching { feesApi.assignService(studentId, AssignServiceRequestDto(tierId)).toStudentService() }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    /**
     * The trailing Unit discards whatever the API call returns, so success carries no payload.
     * Cancellation is rethrown here, as in every method, so a cancelled coroutine stops instead of
     * becoming a Failure result.
     */
    override suspend fun unassignService(studentId: Long, assignmentId: Long): AppResult<Unit> =
        runCatching { feesApi.unassignService(studentId, assignmentId); Unit }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    // ---- charge items ----

    override suspend fun chargeItems(campusId: Long?, activeOnly: Boolean): AppResult<List<ChargeItem>> =
        runCatching { feesApi.chargeItems(campusId, activeOnly).map { it.toChargeItem() } }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    override suspend fun createChargeItem(campusId: Long?, item: NewChargeItem): AppResult<ChargeItem> =
        runCatching {
            // campusId goes into the request exactly as given, including null.
            feesApi.createChargeItem(CreateChargeItemDto(item.name, item.defaultAmount, item.active, campusId))
                .toChargeItem()
        }.onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    override suspend fun updateChargeItem(id: Long, item: NewChargeItem): AppResult<ChargeItem> =
        runCatching {
            // The update request has no campus field, so an update never sends a campus change.
            // Only the name, default amount and active flag go out.
            feesApi.updateChargeItem(id, UpdateChargeItemDto(item.name, item.defaultAmount, item.active))
                .toChargeItem()
        }.onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

}
