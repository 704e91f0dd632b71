package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamSettingDto

class ExamsApi(private val client: HttpClient) {

    // Fetches exam settings, optionally filtered by campus; HTTP failures become an ApiException.
    suspend fun examSettings(campusId: Long?): ExamSettingDto {
        val res = client.get("exam-settings") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!res.status.isSuccess()) {
            // An error body that cannot be read yields a null envelope.
            throw ApiException(mapHttpError(res.status.value,
                try { res.body<ApiErrorEnvelope>() } catch (_: Exception) { null }))
        }
        // Decoding happens only after the success check, so error payloads are never parsed as
        // ExamSettingDto.
        return res.body()
    }
}
