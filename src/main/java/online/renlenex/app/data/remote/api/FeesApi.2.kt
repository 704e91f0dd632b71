package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateFeeStructureRequestDto
import online.renlenex.app.data.remote.dto.FeeStructureResponseDto

class FeesApi(private val client: HttpClient) {

    /**
     * Callers must handle ApiException for non-success responses.
     */
    suspend fun createStructure(request: CreateFeeStructureRequestDto): FeeStructureResponseDto {
        val resp = client.post("fees/structures") { setBody(request) }
        // Any 2xx status decodes the body as the created structure. Any other status throws
        // ApiException built from the status code and the error envelope.
        return if (resp.status.isSuccess()) resp.body()
        // An unreadable error body maps with a null envelope
        else throw ApiException(mapHttpError(resp.status.value, try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
    }

}
