/*
 * Provides typed suspend calls for the homework endpoints over a shared Ktor client. Every method
 * follows the same path: build a request on a relative path, check the status, and on failure try
 * to decode an error envelope before throwing, or on success decode the body into a DTO. The
 * methods share no state beyond the client, and none depends on another having been called first.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateHomeworkRequestDto
import online.renlenex.app.data.remote.dto.HomeworkDto
import online.renlenex.app.data.remote.dto.HomeworkListDto
import online.renlenex.app.data.remote.dto.HomeworkOptionsDto
import online.renlenex.app.data.remote.dto.UpdateHomeworkRequestDto

/** Homework endpoints. A non-success status is turned into an [ApiException], using the
 * error envelope from the body when it can be read. */
class HomeworkApi(private val client: HttpClient) {

    /**
     * A null campusId adds no query parameter, so the request goes out unfiltered rather than with
     * an empty value.
     */
    suspend fun options(campusId: Long?): HomeworkOptionsDto {
        val response = client.get("homework/options") {
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // Reading the error body can fail, for example on a non-JSON reply; the catch turns
            // that into null, so mapHttpError still gets the status code and a failed decode never
            // replaces the ApiException.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Each null filter is left off the query, so list(5, null, null, null) requests
     * homework?classId=5; from and to are sent as given, with no format check here.
     */
    suspend fun list(classId: Long?, campusId: Long?, from: String?, to: String?): HomeworkListDto {
        val response = client.get("homework") {
            classId?.let { parameter("classId", it) }
            campusId?.let { parameter("campusId", it) }
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * The response is decoded as a list, so one create request can come back as several homework
     * records.
     */
    suspend fun create(request: CreateHomeworkRequestDto): List<HomeworkDto> {
        val response = client.post("homework") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun update(id: Long, request: UpdateHomeworkRequestDto): HomeworkDto {
        // The id is placed in the path, so id 42 targets homework/42.
        val response = client.put("homework/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * On success no body is read, so a successful delete returns Unit.
     */
    suspend fun delete(id: Long) {
        val response = client.delete("homework/$id")
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }
}
