package online.renlenex.app.data.remote.api

import androidx.compose.runtime.internal.StabilityInferred
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.UpdateLibraryBookRequestDto

@StabilityInferred(parameters = 0)
class LibraryApi(private val client: HttpClient) {

    suspend fun updateBook(id: Long, request: UpdateLibraryBookRequestDto): LibraryBookDto {
        val response = client.put("library/books/$id") {
            setBody(request)
        }
        // isSuccess holds only for 2xx statuses, so every other status throws instead of being
        // decoded as a book.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code goes along with the envelope, so an error body that cannot be read
            // still yields an ApiException built from the code alone.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun deleteBook(id: Long) {
        val res = client.delete("library/books/$id")
        // Any 2xx status returns without reading the body.
        if (res.status.isSuccess()) return
        if (!res.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                res.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(res.status.value, envelope))
        }
        res.body<Unit>()
    }

}
