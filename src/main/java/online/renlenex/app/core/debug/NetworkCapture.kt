package online.renlenex.app.core.debug

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.contentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.util.AttributeKey
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.TimeSource

/** Ties a response back to the entry recorded for its request. */
private val CallId = AttributeKey<Long>("NetworkCaptureId")

/**
 * Records every request the app makes into [NetworkLog], then fills in the
 * status, headers, body and duration of its response.
 */
val NetworkCapture: ClientPlugin<Unit> = createClientPlugin("NetworkCapture") {
    on(Send) { request ->
        val id = NetworkLog.nextId()
        // onResponse finds the entry through this id; a response without it is not logged.
        request.attributes.put(CallId, id)
        val url = request.url.buildString()
        val requestHeaders = Redaction.headers(
            request.headers.entries().flatMap { (name, values) -> values.map { name to it } },
        )
        // Streaming bodies are not read here, since reading them would consume what is about to be
        // sent.
        val requestBody = Redaction.body(url, outgoingText(request.body), isRequest = true)
        // Recorded before sending, so a call that hangs or fails still appears in the log.
        NetworkLog.record(
            NetworkCall(
                id = id,
                startedAt = Clock.System.now().toEpochMilliseconds(),
                method = request.method.value,
                url = url,
                requestHeaders = requestHeaders,
                requestBody = requestBody,
            ),
        )

        // Monotonic, so the duration is unaffected by wall-clock changes; the wall clock only
        // stamps the start.
        val started = TimeSource.Monotonic.markNow()
        try {
            val call = proceed(request)
            NetworkLog.update(id) {
                it.copy(
                    status = call.response.status.value,
                    responseHeaders = Redaction.headers(call.response.headers.pairs()),
                    durationMs = started.elapsedNow().inWholeMilliseconds,
                )
            }
            call
        } catch (e: Throwable) {
            // No response at all: connection refused, timeout, DNS failure.
            NetworkLog.update(id) { it.copy(error = describe(e), durationMs = started.elapsedNow().inWholeMilliseconds) }
            // Rethrown so the caller still sees the failure; the entry keeps the error text.
            throw e
        }
    }

    onResponse { response ->
        val id = response.call.request.attributes.getOrNull(CallId) ?: return@onResponse
        val type = response.contentType()
        // A missing content type is treated as text and read.
        val body = if (type != null && !type.isText()) {
            // Never decode binary payloads.
            "[${type.withoutParameters()} — not shown]"
        } else {
            try {
                response.bodyAsText()
            } catch (e: CancellationException) {
                // Cancellation must propagate instead of being logged as an unreadable body.
                throw e
            } catch (e: Throwable) {
                "[body could not be read: ${e.message}]"
            }
        }
        val url = response.call.request.url.toString()
        NetworkLog.update(id) { call ->
            call.copy(responseBody = Redaction.body(url, body, isRequest = false))
        }
    }
}

/** Whether [this] is something we should try to show as text. */
private fun ContentType.isText(): Boolean =
    contentType == "text" ||
        contentSubtype.contains("json") ||
        contentSubtype.contains("xml") ||
        match(ContentType.Application.FormUrlEncoded)

/** The request body as text, computed WITHOUT reading a streaming body. */
private fun outgoingText(body: Any): String? = when (body) {
    is TextContent -> body.text
    is OutgoingContent.ByteArrayContent -> {
        val type = body.contentType
        // Without a content type the bytes are decoded as UTF-8.
        if (type != null && !type.isText()) "[${type.withoutParameters()} — not shown]"
        else body.bytes().decodeToString()
    }
    is OutgoingContent.NoContent -> null
    is OutgoingContent -> "[${body.contentType?.withoutParameters() ?: "binary"} body — not shown]"
    else -> body.toString()
}

/**
 * One pair per value, so a header sent with two values gives two pairs.
 */
private fun Headers.pairs(): List<Pair<String, String>> =
    entries().flatMap { (name, values) -> values.map { name to it } }

/** The exception type is always shown. Its message may carry URLs, so it is cut before them. */
private fun describe(e: Throwable): String {
    val name = e::class.simpleName ?: "Error"
    // Example: "refused [url=…]" becomes "refused"; at most 200 characters are kept.
    val message = e.message?.substringBefore(" [url=")?.take(200)
    return if (message.isNullOrBlank()) name else "$name: $message"
}
