package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.InvoiceSummaryDto
import online.renlenex.app.data.remote.dto.PageDto

class FeesApi(private val client: HttpClient) {
    /**
     * Family fees receipt HTML for a payment group, as rendered by the backend. `format` is sent
     * as a query parameter. The response body is returned as text without a status check.
     */

    suspend fun familyReceiptHtml(groupId: Long, format: String): String {
        val response =
            client.get("fees/payment-groups/$groupId/print") {
                parameter("format", format)
            }
        return response.bodyAsText()
    }

    /**
     * Paged invoice listing. Null `classId`/`studentId`/`campusId` and null or blank
     * `academicYear`/`periodLabel`/`status` drop the param. A non-success status throws
     * [ApiException], built from the error envelope when it can be read.
     */

    suspend fun invoices(
        classId: Long?,
        studentId: Long?,
        academicYear: String?,
        periodLabel: String?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): PageDto<InvoiceSummaryDto> {
        val response =
            client.get("fees/invoices") {
                classId?.let { parameter("classId", it) }
                studentId?.let { parameter("studentId", it) }
                // Blank text is dropped like null, so an empty filter sends no parameter at all.
                academicYear?.takeIf { it.isNotBlank() }?.let { parameter("academicYear", it) }
                periodLabel?.takeIf { it.isNotBlank() }?.let { parameter("periodLabel", it) }
                status?.takeIf { it.isNotBlank() }?.let { parameter("status", it) }
                // Paging is always sent, even when every filter is absent.
                parameter("page", page)
                parameter("size", size)
                campusId?.let { parameter("campusId", it) }
            }
        if (!response.status.isSuccess()) {
            val envelope =
                try {
                    response.body<ApiErrorEnvelope>()
                } catch (e: Exception) {
                    null
                }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status, so an error body is never parsed as a page.
        return response.body()
    }
}
