/*
 * Both calls share one pattern: send the request, throw an ApiException for any non-success
 * status, otherwise read the body as the declared DTO.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CampusDto
import online.renlenex.app.data.remote.dto.CreateCampusDto
import online.renlenex.app.data.remote.dto.PageDto

/** Campus endpoints. */
class CampusApi(private val client: HttpClient) {

    suspend fun list(page: Int = 1, size: Int = 100): PageDto<CampusDto> {
        // Page and size are sent as query parameters, so the defaults ask for page=1 and size=100.
        val r = client.get("campuses") { parameter("page", page); parameter("size", size) }
        // If the error body cannot be read as ApiErrorEnvelope, the exception is swallowed and
        // null is passed, leaving mapHttpError only the status code.
        if (!r.status.isSuccess()) throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return r.body()
    }

    suspend fun create(request: CreateCampusDto): CampusDto {
        val r = client.post("campuses") { setBody(request) }
        // Same error path as list, so a failed create throws before any CampusDto is read.
        if (!r.status.isSuccess()) throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return r.body()
    }
}
