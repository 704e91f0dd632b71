package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.AddLibraryCopiesRequestDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.mapHttpError

class LibraryApi(private val client: HttpClient) {
    suspend fun addCopies(bookId: Long, request: AddLibraryCopiesRequestDto): LibraryBookDto {
        val response: HttpResponse = client.post("library/books/$bookId/copies") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped as a missing envelope.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, and the status code is passed even when err is null.
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // Only reached on a 2xx status. A body that fails to decode here throws directly rather
        // than as an ApiException.
        return response.body<LibraryBookDto>()
    }

}
