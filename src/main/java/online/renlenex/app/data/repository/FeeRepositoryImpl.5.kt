package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.CreateServiceRequestDto
import online.renlenex.app.data.remote.dto.CreateServiceTierRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.domain.model.ServiceTier
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.repository.FeeRepository

// Suspending operations that create and delete services and service tiers and list a
// student's services, turning each API reply into an app result or a domain failure.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    override suspend fun createService(campusId: Long?, name: String): AppResult<OptionalService> =
        try {
            AppResult.Success(
                feesApi.createService(campusId, CreateServiceRequestDto(name = name)).toService()
            )
        } catch (ce: CancellationException) {
            // Rethrown ahead of the Throwable catch so a cancelled coroutine stops instead of
            // having its cancellation reported as a Failure. Every method below keeps the same
            // catch order.
            throw ce
        } catch (t: Throwable) {
            // Any other error, whether from the call or from mapping its reply, becomes a domain
            // failure instead of escaping to the caller.
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun deleteService(serviceId: Long): AppResult<Unit> =
        try {
            feesApi.deleteService(serviceId)
            // Success only means the call returned without throwing; any reply is ignored.
            AppResult.Success(Unit)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun addServiceTier(
        serviceId: Long,
        label: String,
        amount: String,
        billingFrequency: BillingFrequency,
    ): AppResult<ServiceTier> =
        try {
            AppResult.Success(
                feesApi.addTier(
                    serviceId,
                    CreateServiceTierRequestDto(
                        label = label,
                        amount = amount,
                        billingFrequency = billingFrequency.value,
                    ),
                ).toTier()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun deleteServiceTier(serviceId: Long, tierId: Long): AppResult<Unit> =
        try {
            feesApi.deleteTier(serviceId, tierId)
            AppResult.Success(Unit)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun studentServices(studentId: Long): AppResult<List<StudentService>> =
        try {
            // An empty list is still Success. A throw while mapping any one element fails the
            // whole call.
            AppResult.Success(feesApi.studentServices(studentId).map { it.toStudentService() })
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }
}
