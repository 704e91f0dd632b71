package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GuardianSearchItemDto
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(private val client: HttpClient) {

    /**
     * GET students/guardians. [search] and [campusId] are sent as query parameters only when set.
     * An unsuccessful response is mapped to an [ApiException].
     */
    suspend fun searchGuardians(
        search: String?,
        campusId: Long? = null,
    ): List<GuardianSearchItemDto> {
        val response = client.get("students/guardians") {
            search?.let { parameter("search", it) }
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An error body that can't be read leaves the envelope null
            val errorBody = try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, errorBody))
        }
        // Reached only for 2xx statuses. A successful body that doesn't fit the list type fails in
        // deserialization, not as an ApiException.
        return response.body()
    }

}
