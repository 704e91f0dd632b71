/*
 * Lists and creates campuses through the remote API, mapping each DTO to a Campus and wrapping the
 * outcome in an AppResult. It also keeps the active campus choice in session storage. The network
 * methods suspend and all go through call. The active-campus methods are synchronous and touch
 * only SessionStorage.
 */
package online.renlenex.app.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import java.util.concurrent.CancellationException
import online.renlenex.app.core.storage.SessionStorage
import online.renlenex.app.data.remote.api.CampusApi
import online.renlenex.app.data.remote.dto.CreateCampusDto
import online.renlenex.app.data.remote.dto.toCampus
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.domain.repository.CampusRepository

@StabilityInferred(parameters = 0)
class CampusRepositoryImpl(
    private val campusApi: CampusApi,
    private val sessionStorage: SessionStorage,
) : CampusRepository {

    /**
     * Only the data field of the response envelope is mapped, one Campus per DTO; an empty list
     * comes back as an empty Success.
     */
    override suspend fun list(): AppResult<List<Campus>> = call {
        campusApi.list().data.map { it.toCampus() }
    }

    /**
     * A null address passes straight into the request DTO.
     */
    override suspend fun create(name: String, code: String, address: String?): AppResult<Campus> = call {
        campusApi.create(CreateCampusDto(name = name, code = code, address = address)).toCampus()
    }

    override fun activeCampusId(): Long? = sessionStorage.activeCampusId()

    override fun activeCampusName(): String? = sessionStorage.activeCampusName()

    /**
     * Id and name are written together so they stay in step; passing null clears both.
     */
    override fun setActiveCampus(campus: Campus?) {
        sessionStorage.setActiveCampusId(campus?.id)
        sessionStorage.setActiveCampusName(campus?.name)
    }

    /** Runs [block], turning any failure other than cancellation into [AppResult.Failure]. */
    private inline fun <T> call(block: () -> T): AppResult<T> =
        try {
            AppResult.Success(block())
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as an
            // ordinary failure.
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }
}
