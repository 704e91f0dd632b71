package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassDto
import online.renlenex.app.data.remote.dto.LedgerEntryDto
import online.renlenex.app.data.remote.dto.PageDto

class StudentsApi internal constructor(private val client: HttpClient) {

    suspend fun ledger(id: Long, size: Int = 100): PageDto<LedgerEntryDto> {
        // No page index is sent, only size.
        val response = client.get("students/$id/ledger") { parameter("size", size) }
        // Only a 2xx body is decoded as a page. Any other status throws ApiException built from
        // the numeric status code and the envelope, if one was read.
        if (!response.status.isSuccess()) {
            // An error body that can't be read as an envelope is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun classes(campusId: Long? = null, size: Int = 200): PageDto<ClassDto> {
        val response = client.get("classes") {
            parameter("size", size)
            // A null campusId sends no campusId parameter at all, so the request carries no campus
            // filter rather than a literal "null".
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // An error body that can't be read as an envelope is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
