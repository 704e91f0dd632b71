package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.UpdateLibraryCopyRequestDto

class LibraryApi(private val client: HttpClient) {

    /** Updates a single library copy and returns the resulting book. */
    suspend fun updateCopy(copyId: Long, request: UpdateLibraryCopyRequestDto): LibraryBookDto {
        val response = client.put("library/copies/$copyId") { setBody(request) }
        // Any 2xx status is read as the updated book; every other status falls through and throws
        // below.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body is passed on as null.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // The numeric status code and the envelope, possibly null, together decide the error the
        // exception carries.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
