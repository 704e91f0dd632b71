@file:JvmName("IdempotentWritesKt")

package online.renlenex.app.core.network

import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.JvmName
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

const val IDEMPOTENCY_KEY = "Idempotency-Key"
const val IDEMPOTENCY_STATUS = "Idempotency-Status"
const val IN_PROGRESS = "in-progress"

private val WRITES = setOf(HttpMethod.Post, HttpMethod.Put, HttpMethod.Patch, HttpMethod.Delete)

/** A write method on any path other than the auth paths. */
fun HttpRequestBuilder.isProtectedWrite(): Boolean =
    method in WRITES &&
        url.encodedPathSegments.joinToString("/")
            .let { path -> HttpClientFactory.AUTH_PATHS.none { path.endsWith(it) } }

/**
 * Adds an Idempotency-Key to each protected write that lacks one, and tells the app when a write's
 * fate is unknown (it may have committed). Auth paths are excluded.
 */
@OptIn(ExperimentalUuidApi::class)
val IdempotentWrites = createClientPlugin("IdempotentWrites", ::IdempotentWritesConfig) {
    val onUnconfirmed = pluginConfig.onUnconfirmed
    onRequest { request, _ ->
        if (request.isProtectedWrite() && request.headers[IDEMPOTENCY_KEY] == null) {
            request.headers.append(IDEMPOTENCY_KEY, Uuid.random().toString())
        }
    }
    on(Send) { request ->
        if (!request.isProtectedWrite()) return@on proceed(request)
        val call = try {
            proceed(request)
        } catch (cause: CancellationException) {
            // Cancellation is rethrown as-is; only other failures count as unconfirmed.
            throw cause
        } catch (cause: Throwable) {
            // The request may already have reached the server and committed, so its outcome is
            // unknown.
            onUnconfirmed()
            throw UnconfirmedWriteException(cause)
        }
        // A 409 marked in-progress means an earlier request with this key is still running, so its
        // outcome is also unknown; the call is still returned.
        if (call.response.status == HttpStatusCode.Conflict &&
            call.response.headers[IDEMPOTENCY_STATUS] == IN_PROGRESS
        ) {
            onUnconfirmed()
        }
        call
    }
}
