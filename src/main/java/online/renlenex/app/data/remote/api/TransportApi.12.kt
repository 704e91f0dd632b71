package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentTransportDto

class TransportApi(private val client: HttpClient) {

    /** null on 204 (No Content) — not an error. */
    suspend fun parentTransport(studentId: Long): ParentTransportDto? {
        val response = client.get("parent/children/$studentId/transport")
        when {
            // This check must come before isSuccess, because 204 also counts as success and has no
            // body to decode.
            response.status == HttpStatusCode.NoContent -> return null
            response.status.isSuccess() -> return response.body<ParentTransportDto?>()
            else -> {
                // A missing or non-envelope error body decodes to null, so the status code alone
                // still produces an ApiException.
                val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
                throw ApiException(mapHttpError(response.status.value, envelope))
            }
        }
    }

    /**
     * Any 2xx returns without reading the body; other statuses throw the same way as
     * parentTransport.
     */
    private suspend fun noContent(call: suspend () -> HttpResponse) {
        val response = call()
        if (response.status.isSuccess()) return
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
