package online.renlenex.app.core.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import io.ktor.client.statement.bodyAsText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

import online.renlenex.app.core.debug.DebugBuild
import online.renlenex.app.core.debug.NetworkCapture
import online.renlenex.app.core.session.RefreshBus
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.core.storage.SessionStorage
import online.renlenex.app.core.storage.TokenStorage
import online.renlenex.app.data.remote.dto.TokenPairDto

/**
 * Builds the app's [HttpClient]: JSON negotiation with a lenient [Json], bearer auth from
 * [TokenStorage], a single silent 401→refresh→retry (concurrent 401s are serialised with a
 * [Mutex] and share one refresh), and request/connect/socket timeouts.
 */
object HttpClientFactory {

    /**
     * [engine] is for tests (MockEngine); production passes the platform default.
     * [retryBackoff] (default on): GETs and requests carrying an `Idempotency-Key` are retried on
     * transport failures, and any request on a 409 `Idempotency-Status: in-progress` response,
     * up to 3 retries with exponential backoff (capped at 8s). When off, retries use a near-zero
     * constant delay.
     * [captureNetwork] (default = debug builds): install the [NetworkCapture] plugin.
     */
    fun create(
        config: ApiConfig,
        tokenStorage: TokenStorage,
        sessionStorage: SessionStorage,
        sessionEvents: SessionEvents,
        refreshBus: RefreshBus,
        engine: HttpClientEngine? = null,
        retryBackoff: Boolean = true,
        captureNetwork: Boolean? = null,
    ): HttpClient {
        // Non-2xx responses come back as ordinary responses instead of throwing, so the 401 and
        // 402 checks below and the callers can inspect them.
        val configure: HttpClientConfig<*>.() -> Unit = {
            expectSuccess = false
            install(IdempotentWrites) {
                // A write whose outcome is unconfirmed asks for a refresh.
                onUnconfirmed = { refreshBus.request() }
            }
            install(HttpRequestRetry) {
                retryOnExceptionIf(maxRetries = MAX_RETRIES) { request, cause ->
                    // Cancellation is never retried.
                    if (cause is CancellationException) return@retryOnExceptionIf false
                    // Transport failures retry only for GETs and Idempotency-Key writes.
                    request.method == HttpMethod.Get || request.headers["Idempotency-Key"] != null
                }
                retryIf(maxRetries = MAX_RETRIES) { _, response ->
                    // 409 with Idempotency-Status: in-progress means another same-key request is
                    // still being processed by the server.
                    response.status == HttpStatusCode.Conflict &&
                        response.headers["Idempotency-Status"] == "in-progress"
                }
                if (retryBackoff) {
                    // The delay grows by a factor of 2 per retry and is capped at 8s.
                    exponentialDelay(base = 2.0, maxDelayMs = 8_000)
                } else {
                    // 1ms with no jitter keeps retry tests fast.
                    constantDelay(millis = 1, randomizationMs = 0)
                }
            }
            install(ContentNegotiation) { json(json) }
            // In debug builds, log the HTTP wire (method/url/headers/bodies) with the simple
            // logger. Release builds: no logging installed.
            if (DebugBuild.isDebug) {
                install(Logging) {
                    logger = Logger.SIMPLE
                    level = LogLevel.BODY
                    // Never emit the bearer token.
                    sanitizeHeader { it == "Authorization" }
                }
            }
            install(HttpTimeout) {
                requestTimeoutMillis = 60_000
                connectTimeoutMillis = 30_000
                socketTimeoutMillis = 60_000
            }
            // Network capture defaults to debug builds.
            if (captureNetwork ?: DebugBuild.isDebug) {
                install(NetworkCapture)
            }
            defaultRequest {
                url { takeFrom(config.baseUrl) }
                contentType(ContentType.Application.Json)
                // This block runs for every request, so a token saved by a refresh is picked up by
                // requests built afterwards.
                tokenStorage.accessToken()?.let { bearerAuth(it) }
            }
        }
        val client =
            if (engine != null) HttpClient(engine) { configure() } else HttpClient { configure() }
        installRefreshOn401(client, config, tokenStorage, sessionStorage, sessionEvents)
        // A 402 means the learner's subscription is paused — notify the session. Doing it here
        // covers every request, regardless of caller handling.
        client.plugin(HttpSend).intercept { request ->
            val call = execute(request)
            // The 402 response is still returned to the caller after notifying.
            if (call.response.status == HttpStatusCode.PaymentRequired) {
                sessionEvents.notifySubscriptionPaused()
            }
            call
        }
        return client
    }

    /**
     * The same lenient instance decodes API bodies and the refresh response, so unknown fields
     * never fail either one.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        isLenient = true
    }

    /** Paths that must never trigger an auth-refresh retry (the refresh call itself, login, etc., plus the parent claim flows). */
    internal val AUTH_PATHS = listOf(
        "auth/login",
        "auth/register",
        "auth/refresh",
        "auth/forgot-password",
        "auth/reset-password",
        "parent/claim",
        "parent/claim-by-details",
    )

    private fun installRefreshOn401(
        client: HttpClient,
        config: ApiConfig,
        tokenStorage: TokenStorage,
        sessionStorage: SessionStorage,
        sessionEvents: SessionEvents,
    ) {
        val refreshMutex = Mutex()
        client.plugin(HttpSend).intercept { request ->
            val original = execute(request)
            // Paths are matched by suffix, so a base URL with a path prefix still matches the
            // entries in AUTH_PATHS.
            val path = request.url.encodedPathSegments.joinToString("/")
            val isAuthPath = AUTH_PATHS.any { path.endsWith(it) }
            // A 401 from login, refresh or claim is a real answer, not an expired token, so it is
            // returned unchanged.
            if (original.response.status != HttpStatusCode.Unauthorized || isAuthPath) {
                return@intercept original
            }

            val staleHeader = request.headers[HttpHeaders.Authorization]
            // This is null when the request carried no token; any stored token then counts as
            // newer and is reused without a refresh.
            val stale = staleHeader?.removePrefix("Bearer ")
            // One refresh for a 401 burst; requests waiting on the lock reuse the token the
            // holder obtained.
            var freshToken: String? = null
            refreshMutex.withLock {
                // Read under the lock, so a waiter sees the token the previous holder saved.
                val current = tokenStorage.accessToken()
                // Comparing with the token this request was sent with tells us whether a rotation
                // already happened.
                freshToken = if (current != null && current != stale) {
                    // A rotation completed while this request was in flight — reuse it.
                    current
                } else {
                    when (val outcome = refreshTokens(this, config, tokenStorage)) {
                        is Refresh.Renewed -> outcome.accessToken
                        // Transient: keep the session, fail just this request.
                        Refresh.Unavailable -> null
                        // Rejected: the session is dead — clear the stored tokens and session
                        // and notify. Only when there were credentials to lose.
                        Refresh.Rejected -> {
                            // The first rejection in a burst clears storage. Later waiters find
                            // nothing stored and get Rejected again, but skip this block, so the
                            // session-expired event fires once.
                            if (current != null || tokenStorage.refreshToken() != null) {
                                tokenStorage.clear()
                                sessionStorage.clear()
                                sessionEvents.notifySessionExpired()
                            }
                            null
                        }
                    }
                }
            }

            // With no new token, the caller gets the original 401.
            val token = freshToken ?: return@intercept original
            // Remove before appending so the retry carries exactly one Authorization header.
            request.headers.remove(HttpHeaders.Authorization)
            request.headers.append(HttpHeaders.Authorization, "Bearer $token")
            // The retry's response is returned as-is, so a request gets at most one refresh.
            execute(request)
        }
    }

    /**
     * Perform the `POST /auth/refresh` exchange through [sender] and classify its outcome:
     * - no stored refresh token → [Refresh.Rejected];
     * - 5xx/408/429 → [Refresh.Unavailable];
     * - any other non-success → [Refresh.Rejected];
     * - a success whose body does not decode to a token pair → [Refresh.Unavailable];
     * - otherwise save the rotated pair ([TokenStorage.save]) and return [Refresh.Renewed].
     * Transport failures thrown by [sender] propagate.
     */
    private suspend fun refreshTokens(
        sender: Sender,
        config: ApiConfig,
        tokenStorage: TokenStorage,
    ): Refresh {
        val refreshToken = tokenStorage.refreshToken() ?: return Refresh.Rejected
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            // The base URL is expected to end with a slash, because the path is appended directly.
            url.takeFrom("${config.baseUrl}auth/refresh")
            // The refresh token goes in the bearer slot. This path is in AUTH_PATHS, so its own
            // 401 never starts another refresh.
            header(HttpHeaders.Authorization, "Bearer $refreshToken")
        }
        val response = sender.execute(request).response
        if (!response.status.isSuccess()) {
            // Server trouble is not a dead session; everything else non-success is a rejection.
            val retryable = response.status.value >= 500 ||
                response.status == HttpStatusCode.RequestTimeout ||
                response.status == HttpStatusCode.TooManyRequests
            return if (retryable) Refresh.Unavailable
            else Refresh.Rejected
        }
        // A success body that does not parse keeps the stored tokens and reports Unavailable
        // instead of ending the session.
        val pair = runCatching {
            json.decodeFromString<TokenPairDto>(response.bodyAsText())
        }.getOrNull() ?: return Refresh.Unavailable
        // The pair is saved before returning, so requests waiting on the mutex see the new token
        // when they reach it.
        tokenStorage.save(pair.accessToken, pair.refreshToken)
        return Refresh.Renewed(pair.accessToken)
    }

    /**
     * Three retries means up to four attempts per request.
     */
    private const val MAX_RETRIES = 3

    /** Outcome of one refresh-token exchange: the seam between "definitively dead" and "try later". */
    private sealed interface Refresh {
        /** Tokens rotated; retry requests with [accessToken]. */
        data class Renewed(val accessToken: String) : Refresh

        /** Transient trouble (5xx/408/429, undecodable success body) — session intact. */
        data object Unavailable : Refresh

        /** Definitive: the refresh token is missing or was refused — the session is dead. */
        data object Rejected : Refresh
    }
}
