package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FinalResultSetupDto
import online.renlenex.app.data.remote.dto.SaveFinalResultRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    // Saves a final result, optionally scoped to a campus, and reads back the setup returned
    // by the server, raising ApiException on failure.
    suspend fun saveFinalResult(
        campusId: Long?,
        request: SaveFinalResultRequestDto,
    ): FinalResultSetupDto {
        val response: HttpResponse = client.put("final-result") {
            // A null campusId leaves the query parameter out entirely.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that fails to parse as ApiErrorEnvelope becomes null, so the status
            // code still reaches mapHttpError instead of a parse exception escaping.
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        // Reached only on a success status.
        return response.body()
    }

}
