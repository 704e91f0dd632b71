package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ChargeItemDto
import online.renlenex.app.data.remote.dto.CreateChargeItemDto

class FeesApi(private val client: HttpClient) {

    suspend fun createChargeItem(request: CreateChargeItemDto): ChargeItemDto {
        val response = client.post("fees/charge-items") { setBody(request) }
        // Any non-2xx status throws ApiException here, so the body is never decoded as
        // ChargeItemDto on failure.
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped as if there were no envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // mapHttpError receives the numeric status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
