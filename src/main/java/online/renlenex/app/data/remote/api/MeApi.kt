/*
 * Wraps a Ktor HttpClient to fetch the signed-in staff member's own data from relative paths,
 * which resolve against the client's configuration. Each JSON method runs the same steps: send a
 * GET, and on a non-2xx status try to decode an ApiErrorEnvelope, pass the numeric status and that
 * envelope to mapHttpError, and throw the result as an ApiException. On success the body is
 * decoded into the return type. The payslip print call leaves status handling to htmlOrThrow. The
 * class holds no state beyond the client, so calls can run in any order.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BrandingDto
import online.renlenex.app.data.remote.dto.MeProfileDto
import online.renlenex.app.data.remote.dto.MyPayslipDto
import online.renlenex.app.data.remote.dto.StaffAttendanceHistoryDto

/**
 * Staff self-service endpoints under `me`: own profile, branding, attendance history,
 * payslips and payslip print.
 */
class MeApi(private val client: HttpClient) {

    /** `GET /me` — own staff profile. */
    suspend fun profile(): MeProfileDto {
        val response = client.get("me")
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // For example, a 403 whose body is not an envelope becomes mapHttpError(403, null).
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding here is outside any try, so a malformed success body throws Ktor's own
        // exception, not ApiException.
        return response.body()
    }

    /** `GET /me/branding` — branding. */
    suspend fun branding(): BrandingDto {
        val response = client.get("me/branding")
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** `GET /me/attendance` — own attendance history, optionally bounded by `from` / `to`. */
    suspend fun attendance(from: String?, to: String?): StaffAttendanceHistoryDto {
        val response = client.get("me/attendance") {
            // A null bound adds no query parameter at all. Non-null strings are sent unvalidated,
            // so their format is up to the caller.
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** `GET /me/payslips` — own payslips. */
    suspend fun payslips(): List<MyPayslipDto> {
        val response = client.get("me/payslips")
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The explicit List type argument tells body() to decode the response as a JSON array.
        return response.body<List<MyPayslipDto>>()
    }

    /** `GET /me/payslips/{lineId}/print` — printable payslip HTML. */
    suspend fun payslipHtml(lineId: Long): String {
        val response: HttpResponse = client.get("me/payslips/$lineId/print")
        // This method does no status check or envelope decoding of its own; both are left to
        // htmlOrThrow.
        return response.htmlOrThrow()
    }
}
