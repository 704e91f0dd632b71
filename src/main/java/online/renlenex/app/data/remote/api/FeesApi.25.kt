package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateServiceRequestDto
import online.renlenex.app.data.remote.dto.OptionalServiceResponseDto

/**
 * Calls for optional services. createService returns the parsed body only on a 2xx status; any
 * other status throws ApiException built from the status code.
 */
class FeesApi(private val client: HttpClient) {

    // ---- Optional services ----
    suspend fun createService(
        campusId: Long?,
        request: CreateServiceRequestDto,
    ): OptionalServiceResponseDto {
        val response = client.post("optional-services") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // or "null" value.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        // An error body that cannot be read is passed on as a null envelope
        return if (response.status.isSuccess()) response.body()
        else throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
    }

    suspend fun deleteService(serviceId: Long) {
        client.delete("optional-services/$serviceId")
    }

}
