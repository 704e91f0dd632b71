package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.data.remote.dto.UpdateSubjectRequestDto
import online.renlenex.app.data.remote.mapHttpError

// Failed responses are mapped to ApiException; an unreadable error body yields a null envelope.
class ExamsApi(private val client: HttpClient) {

    suspend fun updateSubject(id: Long, request: UpdateSubjectRequestDto): SubjectDto {
        val response = client.patch("subjects/$id") { setBody(request) }
        // The status is checked before decoding, so an error body is never parsed as SubjectDto
        // and surfaces only as ApiException.
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return response.body()
    }

    suspend fun deleteSubject(id: Long) {
        val response = client.delete("subjects/$id")
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        // The body is read as Unit, so any content a successful delete returns is discarded and
        // the call returns nothing.
        response.body<Unit>()
    }
}
