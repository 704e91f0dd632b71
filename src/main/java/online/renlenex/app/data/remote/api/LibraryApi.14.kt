package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBorrowerLoansDto
import online.renlenex.app.data.remote.mapHttpError

class LibraryApi(
    private val client: HttpClient,
) {

    suspend fun studentLoans(studentId: Long): LibraryBorrowerLoansDto {
        val response = client.get("students/$studentId/library")
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, so callers never get a DTO from a failed request.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only a 2xx response reaches this decode, and a decode failure here propagates as-is
        // rather than as ApiException.
        return response.body()
    }

    /**
     * Mirrors studentLoans except for the path, so keep their error handling in step.
     */
    suspend fun employeeLoans(employeeId: Long): LibraryBorrowerLoansDto {
        val response = client.get("employees/$employeeId/library")
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded leaves the envelope null.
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
