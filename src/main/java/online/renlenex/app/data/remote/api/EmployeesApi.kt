/*
 * Wraps a Ktor HttpClient to call the employee endpoints, using relative paths that are resolved
 * against whatever base the client is set up with. Each JSON method builds one request and checks
 * the status. On failure it tries to decode an ApiErrorEnvelope, passes it with the status code to
 * mapHttpError, and throws the result as an ApiException. On success it deserializes the body into
 * the method's declared return type. The class holds no state beyond the client, so calls can be
 * made in any order.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateEmployeeRequestDto
import online.renlenex.app.data.remote.dto.EmployeeDetailDto
import online.renlenex.app.data.remote.dto.EmployeeSummaryDto
import online.renlenex.app.data.remote.dto.MarkEmployeeLeftResponseDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.UpdateEmployeeRequestDto

/**
 * Employees API client.
 *
 * Endpoints:
 *  - GET  /employees?search&designation&status&page&size&campusId
 *  - POST /employees
 *  - GET  /employees/{id}
 *  - PUT  /employees/{id}
 *  - POST /employees/{id}/mark-left
 *  - GET  /employees/{id}/appointment-letter
 *
 * A non-success status is turned into an [ApiException]; the error envelope is
 * decoded on a best-effort basis.
 */
class EmployeesApi(private val client: HttpClient) {

    /** Optional filters are only sent when set; a blank `search` is omitted. */
    suspend fun list(
        search: String?,
        designation: String?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): PageDto<EmployeeSummaryDto> {
        val response: HttpResponse = client.get {
            url("employees")
            if (!search.isNullOrBlank()) parameter("search", search)
            if (designation != null) parameter("designation", designation)
            if (status != null) parameter("status", status)
            // Page and size are always sent, unlike the filters, so a call with no filters still
            // yields a query such as page=0&size=20.
            parameter("page", page)
            parameter("size", size)
            // A null campusId leaves the parameter out entirely rather than sending an empty
            // value.
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // If the error body is not a decodable envelope, such as an empty or non-JSON body,
            // the failure is swallowed and null is passed, so mapHttpError still receives the
            // status code.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The target type PageDto<EmployeeSummaryDto> is inferred from the function's return type.
        return response.body()
    }

    /** POST /employees. */
    suspend fun create(request: CreateEmployeeRequestDto): EmployeeDetailDto {
        val response: HttpResponse = client.post {
            url("employees")
            // The DTO becomes the request body, and its wire encoding depends on how the client is
            // configured.
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // Same error handling as list, so callers see one exception type for every failed
            // status.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** GET /employees/{id}. */
    suspend fun get(id: Long): EmployeeDetailDto {
        // The id is placed directly into the path, so a negative or unknown id reaches the server
        // unchanged and fails only through the status check.
        val response: HttpResponse = client.get { url("employees/$id") }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** PUT /employees/{id}. */
    suspend fun update(id: Long, request: UpdateEmployeeRequestDto): EmployeeDetailDto {
        val response: HttpResponse = client.put {
            url("employees/$id")
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** POST /employees/{id}/mark-left. */
    suspend fun markLeft(id: Long): MarkEmployeeLeftResponseDto {
        // No body is sent, and the path id alone selects the employee.
        val response: HttpResponse = client.post { url("employees/$id/mark-left") }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * GET /employees/{id}/appointment-letter → the raw response body as text; an error status
     * throws ApiException.
     */
    suspend fun appointmentLetterHtml(id: Long): String {
        val response: HttpResponse = client.get { url("employees/$id/appointment-letter") }
        // Status checking and body reading are delegated to htmlOrThrow instead of repeating the
        // inline envelope decoding used above.
        return response.htmlOrThrow()
    }
}
