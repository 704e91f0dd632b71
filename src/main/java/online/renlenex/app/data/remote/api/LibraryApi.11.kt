package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CloseLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto

class LibraryApi(private val client: HttpClient) {

    /**
     * Return a borrowed book. `POST library/loans/{id}/return`.
     * Throws an [ApiException] when the server reports an error.
     */
    suspend fun returnLoan(loanId: Long, request: CloseLibraryLoanRequestDto): LibraryLoanDto {
        val response = client.post("library/loans/$loanId/return") { setBody(request) }
        // Only 2xx statuses count as success; every other status, including 3xx, goes to the error
        // branch.
        return if (response.status.isSuccess()) {
            // A 2xx body that can't be read as a loan throws from here, not as an ApiException.
            response.body()
        } else {
            // An unreadable error body still yields an error mapped from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

}
