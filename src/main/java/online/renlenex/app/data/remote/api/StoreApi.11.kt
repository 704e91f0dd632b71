package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreSalesReportDto

class StoreApi(private val client: HttpClient) {
    /** Store sales report; optional filters are only sent when set. */
    suspend fun salesReport(campusId: Long?, from: String?, to: String?): StoreSalesReportDto {
        val response = client.get("store/reports/sales") {
            campusId?.let { parameter("campusId", it) }
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!response.status.isSuccess()) {
            // A malformed or non-JSON error body must not hide the HTTP status, so a parse failure
            // falls back to a null envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Only 2xx responses reach this decode.
        return response.body()
    }
}
