package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ChargeItemDto
import online.renlenex.app.data.remote.dto.UpdateChargeItemDto

class FeesApi(private val client: HttpClient) {

    suspend fun updateChargeItem(
        id: Long,
        request: UpdateChargeItemDto,
    ): ChargeItemDto {
        val response: HttpResponse = client.put("fees/charge-items/$id") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // A missing or unreadable error body is mapped as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws here, with a null envelope when the body could not be
            // read, so callers never get an error body read as a charge item.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for a 2xx status.
        return response.body<ChargeItemDto>()
    }

    suspend fun deleteChargeItem(id: Long) {
        client.delete("fees/charge-items/$id")
    }
}
