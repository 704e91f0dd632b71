/*
 * Wraps the class endpoints in suspend functions over one shared Ktor HttpClient, sending each
 * request to a relative path that the client resolves. Every method follows the same order: send
 * the request, check the status, and on failure read the error envelope and throw. Only when the
 * status is a success is the body decoded into the declared return type. The class holds no state
 * besides the client.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassDto
import online.renlenex.app.data.remote.dto.CreateClassRequestDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.RollForwardRequestDto
import online.renlenex.app.data.remote.dto.RollForwardResponseDto
import online.renlenex.app.data.remote.dto.UpdateClassRequestDto

/**
 * Class directory endpoints under `classes`: listing, roll-forward and CRUD.
 * Non-success responses are turned into [ApiException], using the error
 * envelope from the body when it can be read.
 */
class ClassesApi(private val client: HttpClient) {

    /**
     * `GET classes` — paged class list.
     *
     * Blank [search] and [academicYear] values are left out of the query.
     */
    suspend fun list(
        search: String?,
        size: Int = 200,
        campusId: Long?,
        academicYear: String? = null,
    ): PageDto<ClassDto> {
        // size is always sent, even at its default of 200; a null campusId omits the parameter,
        // while 0 is still sent.
        val response = client.get("classes") {
            if (!search.isNullOrBlank()) parameter("search", search)
            parameter("size", size)
            campusId?.let { parameter("campusId", it) }
            academicYear?.takeIf { it.isNotBlank() }?.let { parameter("academicYear", it) }
        }
        if (!response.status.isSuccess()) {
            // Catching here means a body that isn't an envelope, such as plain text, becomes null,
            // so mapHttpError still gets the status code.
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // The type to decode is inferred from the return type; a decoding failure here propagates
        // as is rather than as ApiException.
        return response.body()
    }

    /**
     * `POST classes/roll-forward`.
     */
    suspend fun rollForward(request: RollForwardRequestDto): RollForwardResponseDto {
        // setBody hands the DTO to the client to serialize as the POST body.
        val response = client.post("classes/roll-forward") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * Creates a class with POST on the collection path and returns the ClassDto from the response.
     */
    suspend fun create(request: CreateClassRequestDto): ClassDto {
        val response = client.post("classes") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * The id goes straight into the path, so id 42 requests classes/42.
     */
    suspend fun get(id: Long): ClassDto {
        val response = client.get("classes/$id")
        if (!response.status.isSuccess()) {
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * Sends a PUT to the same path shape as get and returns the ClassDto decoded from the
     * response.
     */
    suspend fun update(id: Long, request: UpdateClassRequestDto): ClassDto {
        val response = client.put("classes/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }
}
