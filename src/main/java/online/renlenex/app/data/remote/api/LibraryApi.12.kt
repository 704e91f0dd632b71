package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CloseLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.mapHttpError

class LibraryApi(private val client: HttpClient) {
    suspend fun renew(loanId: Long, request: CloseLibraryLoanRequestDto): LibraryLoanDto {
        val r = client.post("library/loans/$loanId/renew") { setBody(request) }
        if (!r.status.isSuccess()) {
            // The error body may be missing or unreadable; map the status alone then.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // Every non-2xx status ends here as an ApiException, so callers only ever get back a
            // parsed loan.
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        // Reached only on 2xx; a body that does not parse as LibraryLoanDto throws from here.
        return r.body()
    }
}
