package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.dto.SaveGradeScaleRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Non-2xx statuses surface as ApiException rather than as a returned response.
 */
class ExamsApi(
    private val client: HttpClient,
) {
    /* ---- Grade scales ---- */

    suspend fun updateGradeScale(id: Long, request: SaveGradeScaleRequestDto): GradeScaleDto {
        val response = client.put("grade-scales/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an error mapped from the status code
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // envelope may be null here.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only 2xx responses reach this line, so a body that fails to decode as GradeScaleDto
        // throws instead of returning a value.
        return response.body()
    }
}
