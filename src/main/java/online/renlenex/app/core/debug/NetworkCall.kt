package online.renlenex.app.core.debug

/**
 * One captured REST exchange. The request is known up front; the status and response
 * are filled in when the reply lands (or [error] if the call failed).
 */
data class NetworkCall(
    val id: Long,
    val startedAt: Long,
    val method: String,
    val url: String,
    val requestHeaders: List<Pair<String, String>> = emptyList(),
    /** Text of the outgoing body, or null if it had none. */
    val requestBody: String? = null,
    /** HTTP status, or null while in flight. */
    val status: Int? = null,
    val responseHeaders: List<Pair<String, String>> = emptyList(),
    /** Text of the reply, or null while in flight / empty. */
    val responseBody: String? = null,
    /** Failure message, or null. */
    val error: String? = null,
    val durationMs: Long? = null,
) {
    val inFlight: Boolean get() = status == null && error == null
    /**
     * An in-flight call counts as status 0, so it is not failed.
     */
    val failed: Boolean get() = error != null || (status ?: 0) >= 400

    /** `/api/v1/...` path portion, for a compact row label. */
    val shortPath: String
        get() {
            val afterScheme = url.substringAfter("://")
            val idx = afterScheme.indexOf('/')
            // A URL with no path after the host reads as "/".
            val pathAndQuery = if (idx >= 0) afterScheme.substring(idx) else "/"
            return pathAndQuery.substringAfter("/api/v1", pathAndQuery).ifEmpty { "/" }
        }
}
