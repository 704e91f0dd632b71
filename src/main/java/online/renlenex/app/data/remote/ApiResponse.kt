package online.renlenex.app.data.remote

import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.core.network.UnconfirmedWriteException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.domain.model.DomainError
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * Returns the body as [T] on success; otherwise maps the response into a
 * [DomainError] and throws it wrapped in an [ApiException]. The mapping is
 * the same everywhere — keeping it in one place guarantees the UI sees
 * consistent variants.
 *
 *  401                                              → Unauthorized
 *  403                                              → Forbidden
 *  404                                              → NotFound
 *  409 (IDEMPOTENCY_IN_PROGRESS)                    → Unconfirmed
 *  409 (other)                                      → Conflict
 *  422                                              → Validation
 *  5xx                                              → Server
 *  other                                            → Unknown
 */
suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
    if (status.isSuccess()) return body<T>()
    // Error bodies may be empty or not JSON; a failed parse leaves the envelope null, so the
    // status code alone still decides the variant.
    val envelope = try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }
    throw ApiException(mapHttpError(status.value, envelope))
}

/**
 * Variant of [bodyOrThrow] for endpoints that return raw text. Same
 * error-mapping rules.
 */
suspend fun HttpResponse.htmlOrThrow(): String {
    if (status.isSuccess()) return bodyAsText()
    // Even for text endpoints, error bodies are read as the JSON envelope.
    val envelope = try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }
    throw ApiException(mapHttpError(status.value, envelope))
}

/** For calls whose body isn't wanted: returns on a success status, otherwise throws as [bodyOrThrow] does. */
suspend fun HttpResponse.ensureSuccess() {
    if (!status.isSuccess()) bodyOrThrow<Unit>()
}

fun mapHttpError(status: Int, envelope: ApiErrorEnvelope?): DomainError {
    val msg = envelope?.error?.message
    val code = envelope?.error?.code
    // If a field appears twice, associate keeps its last message; no envelope gives an empty map.
    val fields = envelope?.error?.fieldErrors?.associate { it.field to it.message }.orEmpty()
    return when {
        status == 401 -> DomainError.Unauthorized(msg, code)
        status == 403 -> DomainError.Forbidden(msg)
        status == 404 -> DomainError.NotFound
        // Must stay above the plain 409 branch, or an in-progress idempotent write would surface
        // as Conflict.
        status == 409 && code == "IDEMPOTENCY_IN_PROGRESS" -> DomainError.Unconfirmed
        status == 409 -> DomainError.Conflict(msg, fields)
        status == 422 -> DomainError.Validation(fields, msg)
        // Anything unmatched here, such as 400 or a 3xx, falls through to Unknown.
        status in 500..599 -> DomainError.Server(msg)
        else -> DomainError.Unknown(msg)
    }
}

/**
 * Convenience: convert any throw into a [DomainError]. Use sparingly —
 * it eats stack traces, so do `.also { log(it) }` at the call site if you
 * actually want to see them.
 */
fun Throwable.toDomainError(): DomainError = when (this) {
    is CancellationException -> throw this          // rethrown so coroutine cancellation propagates
    is ApiException -> error
    is UnconfirmedWriteException -> DomainError.Unconfirmed
    is HttpRequestTimeoutException,
    is SocketTimeoutException,
    is ConnectTimeoutException,
    -> DomainError.ServerNotResponding
    else -> DomainError.Network
}
