/*
 * Turns the two school-setup calls on SetupApi into AppResult values for the domain layer. Each
 * method makes a single request inside its own try block. Coroutine cancellation is rethrown, and
 * any other throwable, including one raised while copying the response, ends up as a Failure.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.SetupApi
import online.renlenex.app.data.remote.dto.NameSchoolRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SetupStatus
import online.renlenex.app.domain.repository.SetupRepository

/**
 * The real `SetupRepository` — names the school and reads the setup status
 * through [SetupApi].
 *
 * Every failure flows through [toDomainError] — it never leaks a transport
 * exception to a screen.
 */
class SetupRepositoryImpl(
    private val setupApi: SetupApi,
) : SetupRepository {

    /**
     * Both names are nullable and go into the request exactly as given, with no trimming or blank
     * checks. The response body is ignored, so success always carries Unit.
     */
    override suspend fun nameSchool(organizationName: String?, campusName: String?): AppResult<Unit> {
        return try {
            setupApi.nameSchool(NameSchoolRequestDto(organizationName, campusName))
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            // This catch has to stay before the Throwable catch. CancellationException is itself a
            // Throwable, so without it a cancelled coroutine would be reported as an ordinary
            // Failure instead of stopping.
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }
    }

    override suspend fun status(campusId: Long?): AppResult<SetupStatus> {
        return try {
            val dto = setupApi.status(campusId)
            // The four DTO fields are passed by position, so their order must match the
            // SetupStatus constructor: complete, teachers, classes, students.
            AppResult.Success(SetupStatus(dto.complete, dto.teachers, dto.classes, dto.students))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }
    }
}
