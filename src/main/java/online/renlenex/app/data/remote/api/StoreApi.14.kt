package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreReturnRequestDto
import online.renlenex.app.data.remote.dto.StoreReturnResponseDto

class StoreApi(
    private val client: HttpClient,
) {

    // Posts a return request for a student's store goods and maps a failed response to an ApiException.
    suspend fun returnGoods(
        studentId: Long,
        request: StoreReturnRequestDto,
    ): StoreReturnResponseDto {
        val response = client.post("students/$studentId/store/returns") {
            setBody(request)
        }
        // Checked first so an error payload is never decoded as a StoreReturnResponseDto;
        // isSuccess accepts only 2xx codes.
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the envelope empty.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so the error can still be
            // mapped.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
