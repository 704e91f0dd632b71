package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBorrowerLoansDto

// Suspend calls that fetch library loan records, one for the signed-in
// borrower and one for a child of the signed-in parent. Failed responses are
// turned into ApiException.
class LibraryApi(private val client: HttpClient) {

    /** Loans for the signed-in borrower. */
    suspend fun myLoans(): LibraryBorrowerLoansDto {
        val response = client.get("me/library")
        if (!response.status.isSuccess()) {
            // An error body that doesn't parse as ApiErrorEnvelope becomes null, so the caller
            // still gets an ApiException built from the status code instead of a deserialization
            // error.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Deserialized only after a success status, so a failed response never reaches here.
        return response.body()
    }

    /** Loans for one of the parent's children. */
    suspend fun childLoans(studentId: Long): LibraryBorrowerLoansDto {
        // A Long formats as plain digits, so the path needs no escaping.
        val response = client.get("parent/children/$studentId/library")
        if (!response.status.isSuccess()) {
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }
}
