package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesRequestDto
import online.renlenex.app.data.remote.dto.CreateFeeStructureRequestDto
import online.renlenex.app.data.remote.dto.FeeHeadInputDto
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.FeeBroadcast
import online.renlenex.app.domain.model.FeeBroadcastResult
import online.renlenex.app.domain.model.FeeRemovalResult
import online.renlenex.app.domain.model.FeeStructure
import online.renlenex.app.domain.model.NewFeeStructure
import online.renlenex.app.domain.repository.FeeRepository

// Each call goes to the fees API; the mapped result becomes Success, any error other than
// cancellation becomes Failure, and cancellation is rethrown.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    override suspend fun structures(
        classId: Long,
        academicYear: String?,
        campusId: Long?,
    ): AppResult<List<FeeStructure>> = try {
        // An empty list from the API is still Success, holding no structures.
        AppResult.Success(
            feesApi.listStructures(classId, academicYear, campusId).data.map { it.toFeeStructure() },
        )
    } catch (e: CancellationException) {
        // Must stay ahead of the Throwable catch. Otherwise a cancelled caller would get a Failure
        // and keep running instead of stopping. On the JVM, coroutines throw this same class.
        throw e
    } catch (e: Throwable) {
        // Throwable also covers Errors, so those come back as Failure too instead of propagating.
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun createStructure(
        structure: NewFeeStructure,
        campusId: Long?,
    ): AppResult<FeeStructure> = try {
        AppResult.Success(
            feesApi.createStructure(
                CreateFeeStructureRequestDto(
                    classId = structure.classId,
                    academicYear = structure.academicYear,
                    campusId = campusId,
                    heads = structure.heads.map { h ->
                        FeeHeadInputDto(
                            name = h.name,
                            amount = h.amount,
                            billingFrequency = h.billingFrequency.value,
                        )
                    },
                ),
            ).toFeeStructure(),
        )
    } catch (e: CancellationException) {
        // Same rethrow rule as in structures: cancellation must not become a Failure.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun applyFeeToAllClasses(
        broadcast: FeeBroadcast,
        campusId: Long?,
    ): AppResult<FeeBroadcastResult> = try {
        AppResult.Success(
            feesApi.applyFeeToClasses(
                ApplyFeeToClassesRequestDto(
                    name = broadcast.name,
                    amount = broadcast.amount,
                    academicYear = broadcast.academicYear,
                    billingFrequency = broadcast.billingFrequency.value,
                    campusId = campusId,
                ),
            ).toFeeBroadcastResult(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun removeFeeFromAllClasses(
        name: String,
        academicYear: String,
        campusId: Long?,
    ): AppResult<FeeRemovalResult> = try {
        AppResult.Success(
            feesApi.removeFeeFromClasses(
                RemoveFeeFromClassesRequestDto(
                    name = name,
                    academicYear = academicYear,
                    campusId = campusId,
                ),
            ).let {
                // The response is copied field by field here, while the other calls convert their
                // DTOs with a mapper.
                FeeRemovalResult(
                    name = it.name,
                    academicYear = it.academicYear,
                    removed = it.removed,
                    totalClasses = it.totalClasses,
                )
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

}
