package online.renlenex.app.data.remote

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

/**
 * Longer per-request timeout budget for bulk operations, applied per
 * request so the global `HttpTimeout` stays the default everywhere else.
 */
internal const val BULK_TIMEOUT_MS: Long = 300_000L

internal fun HttpRequestBuilder.bulkTimeout() {
    // Only request and socket timeouts become five minutes; the connect timeout keeps the global
    // value.
    timeout {
        requestTimeoutMillis = BULK_TIMEOUT_MS
        socketTimeoutMillis = BULK_TIMEOUT_MS
    }
}
