/*
 * Wraps the users endpoints of the injected Ktor client: paged listing, creation, setting a
 * password directly, and updating. Each method sends one request to a relative path, then checks
 * the status. On success it deserializes the body into the declared return type. On a non-2xx
 * status it tries to read an ApiErrorEnvelope and throws ApiException built by mapHttpError.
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
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateUserRequestDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.SetPasswordRequestDto
import online.renlenex.app.data.remote.dto.UpdateUserRequestDto
import online.renlenex.app.data.remote.dto.UserResponseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Holds nothing but the client, so no state carries over between calls.
 */
class UsersApi(private val client: HttpClient) {

    /**
     * List users, optionally filtered by [role], [campusId], [search] and [status].
     * Returns one page of results.
     */
    suspend fun list(
        role: String?,
        campusId: Long?,
        search: String?,
        status: String?,
        page: Int,
        size: Int,
    ): PageDto<UserResponseDto> {
        val response = client.get("users") {
            // Null filters are left out rather than sent empty; role "ADMIN", campusId null and
            // search "  " send only role, page and size.
            role?.let { parameter("role", it) }
            campusId?.let { parameter("campusId", it) }
            // Blank search text is not sent.
            if (!search.isNullOrBlank()) parameter("search", search)
            status?.let { parameter("status", it) }
            // Page and size are always sent and not range-checked here, so zero or negative values
            // reach the server unchanged.
            parameter("page", page)
            parameter("size", size)
        }
        if (!response.status.isSuccess()) {
            // If the error body is not a readable envelope, the parse failure is swallowed and the
            // error is built from the status code alone.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Create a user and return the created user.
     */
    suspend fun create(request: CreateUserRequestDto): UserResponseDto {
        val response = client.post("users") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Set a user's login password directly and return the updated user.
     */
    suspend fun setPassword(id: Long, request: SetPasswordRequestDto): UserResponseDto {
        // For id 42 this posts to users/42/set-password; it uses POST, while update uses PUT.
        val response = client.post("users/$id/set-password") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** Update a user and return the updated user. */
    suspend fun update(id: Long, request: UpdateUserRequestDto): UserResponseDto {
        // The id goes in the path, so the request body identifies only the new field values.
        val response = client.put("users/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
