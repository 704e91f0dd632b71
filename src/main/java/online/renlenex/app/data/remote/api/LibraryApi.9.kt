package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * The library surface.
 */
internal class LibraryApi(private val client: HttpClient) {

    /**
     * Lists the caller's loans with the given [status], paged, optionally limited to [campusId].
     */
    suspend fun loans(campusId: Long?, status: String, page: Int, size: Int): PageDto<LibraryLoanDto> {
        val response = client.get("library/loans") {
            // A null campusId omits the parameter entirely, so no campus filter is sent rather
            // than an empty value.
            campusId?.let { parameter("campusId", it) }
            parameter("status", status)
            parameter("page", page)
            parameter("size", size)
        }
        // A non-2xx response becomes an ApiException; an unreadable error body leaves the envelope null.
        if (!response.status.isSuccess()) {
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The target type is inferred from the declared return type, PageDto<LibraryLoanDto>.
        return response.body()
    }
}
