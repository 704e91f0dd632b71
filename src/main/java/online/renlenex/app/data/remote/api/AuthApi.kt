/*
 * Calls the server's authentication endpoints through an injected Ktor HttpClient and turns each
 * reply into a typed result or an ApiException. Every method except logout follows the same path:
 * send the request, check that the status is 2xx, then decode the body into the return type. On a
 * non-2xx status it tries to read an ApiErrorEnvelope and passes it, with the numeric status, to
 * mapHttpError. The class keeps no state besides the client.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.AccountDeletionPreviewDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ChangePasswordRequestDto
import online.renlenex.app.data.remote.dto.DeleteAccountRequestDto
import online.renlenex.app.data.remote.dto.ForgotPasswordRequestDto
import online.renlenex.app.data.remote.dto.LoginRequestDto
import online.renlenex.app.data.remote.dto.LoginResponseDto
import online.renlenex.app.data.remote.dto.MessageResponseDto
import online.renlenex.app.data.remote.dto.RegisterRequestDto
import online.renlenex.app.data.remote.dto.ResetPasswordRequestDto

class AuthApi(private val client: HttpClient) {

    suspend fun login(request: LoginRequestDto): LoginResponseDto {
        // The path is relative, so the final URL depends on how the injected client is configured.
        val response = client.post("auth/login") { setBody(request) }
        if (!response.status.isSuccess()) {
            // Any decoding failure, such as an empty or non-JSON error body, becomes null here, so
            // the status code still reaches mapHttpError. For example, a 401 with a plain-text
            // body calls mapHttpError(401, null).
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // The type to decode is inferred from the return type, so a 2xx reply whose body doesn't
        // match LoginResponseDto makes this call throw.
        return response.body()
    }

    suspend fun register(request: RegisterRequestDto): LoginResponseDto {
        val response = client.post("auth/register") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * Returns the same response type as login and register.
     */
    suspend fun changePassword(request: ChangePasswordRequestDto): LoginResponseDto {
        val response = client.post("auth/change-password") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * Returns only a MessageResponseDto, unlike the login-style calls above.
     */
    suspend fun forgotPassword(request: ForgotPasswordRequestDto): MessageResponseDto {
        val response = client.post("auth/forgot-password") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    suspend fun resetPassword(request: ResetPasswordRequestDto): MessageResponseDto {
        val response = client.post("auth/reset-password") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    suspend fun accountDeletionPreview(): AccountDeletionPreviewDto {
        // A GET with no request body, the only call in this class that is not a POST.
        val response = client.get("auth/account")
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    /**
     * Returns Unit, so a 2xx body is never read; only failures produce an outcome.
     */
    suspend fun deleteAccount(request: DeleteAccountRequestDto) {
        val response = client.post("auth/delete-account") { setBody(request) }
        if (!response.status.isSuccess()) {
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
    }

    suspend fun logout() {
        // The status is not checked, so a non-2xx reply is ignored here, while exceptions thrown
        // by the client itself still reach the caller.
        client.post("auth/logout")
    }
}
