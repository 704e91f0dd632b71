package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.IssueLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto

@Suppress("TooManyFunctions")
class LibraryApi(private val client: HttpClient) {

    // Posts a library loan request and returns the decoded loan, or throws an ApiException built from the error envelope.
    suspend fun issue(request: IssueLibraryLoanRequestDto): LibraryLoanDto {
        val response: HttpResponse = client.post("library/loans") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to no envelope.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed alongside a possibly null envelope, so the error mapping
            // still has the code when the body could not be decoded.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reached only for 2xx statuses; the body is decoded as LibraryLoanDto, taken from the
        // declared return type.
        return response.body()
    }
}
