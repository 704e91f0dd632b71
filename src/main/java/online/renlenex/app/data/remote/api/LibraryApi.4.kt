package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateLibraryBookRequestDto
import online.renlenex.app.data.remote.dto.LibraryBookDto

// Suspend calls that fetch one library book by id and create a library book;
// failed HTTP responses are turned into ApiException.
class LibraryApi(private val client: HttpClient) {
    suspend fun book(id: Long): LibraryBookDto {
        val r = client.get("library/books/$id")
        // Only 2xx statuses pass; any other status throws, so the DTO is read only from a
        // successful response.
        if (!r.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The raw status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        // A success body that fails to deserialize throws here without being wrapped in
        // ApiException.
        return r.body()
    }

    /** Creates a library book. */
    suspend fun createBook(request: CreateLibraryBookRequestDto): LibraryBookDto {
        val r = client.post("library/books") { setBody(request) }
        // Same error handling as book.
        if (!r.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        return r.body()
    }
}
