package online.renlenex.app.core.debug

/**
 * Turns a captured HTTP exchange into something that can be shown or shared
 * without leaking credentials.
 *
 * Secret headers keep their name and have their whole value replaced with [MASK].
 * Secret JSON fields are masked the same way, and long bodies are truncated.
 */
object Redaction {

    /** What a masked value is shown as. */
    const val MASK = "•••"

    /** Lower-case: header names are case-insensitive on the wire. */
    private val SECRET_HEADERS = setOf("authorization", "cookie", "set-cookie", "proxy-authorization")

    /** JSON string fields whose names mark them as secrets, whatever the URL. */
    private val SECRET_FIELD = Regex(
        """("[A-Za-z_]*(?:[Pp]assword|PASSWORD|[Tt]oken|TOKEN|[Ss]ecret|SECRET)[A-Za-z_]*"\s*:\s*)"(?:[^"\\]|\\.)*"""",
    )

    /** A `"code"` string field; masked only in requests to the URLs below. */
    private val CODE_FIELD = Regex("""("code"\s*:\s*)"(?:[^"\\]|\\.)*"""")

    /**
     * Matched as plain substrings anywhere in the URL, so any path containing one of these marks a
     * request's "code" as secret.
     */
    private val CODE_IS_SECRET_ON = listOf("/auth/", "/claim", "claim-code", "/parent/")

    /** Longest body kept before truncation. */
    private const val MAX_BODY_CHARS = 64 * 1024

    /**
     * Headers, secret values masked. Kept as a [List], not a map, so repeated
     * headers such as `Set-Cookie` all stay.
     */
    fun headers(headers: List<Pair<String, String>>): List<Pair<String, String>> =
        headers.map { (name, value) ->
            name to if (name.lowercase() in SECRET_HEADERS) MASK else value
        }

    /**
     * The body with secrets redacted, or null when there is no body.
     *
     * @param url Matched by substring to decide whether a request's `"code"` field is a secret.
     */
    fun body(url: String, body: String?, isRequest: Boolean): String? {
        body ?: return null
        var out = body
        // Group 1 keeps the key and separator, so only the string value becomes the mask.
        out = SECRET_FIELD.replace(out) { m -> "${m.groupValues[1]}\"$MASK\"" }
        // Responses are never checked here, so a response's "code" field stays readable.
        if (isRequest && CODE_IS_SECRET_ON.any { url.contains(it) }) {
            out = CODE_FIELD.replace(out) { m -> "${m.groupValues[1]}\"$MASK\"" }
        }
        // Masking runs before truncation: a cut made first could drop a string's closing quote,
        // and the regexes would then leave that value unmasked.
        return truncate(out)
    }

    /**
     * For example, a 70,000-character body keeps its first 65,536 characters and notes 4,464 more.
     */
    private fun truncate(body: String): String =
        if (body.length <= MAX_BODY_CHARS) body
        else body.take(MAX_BODY_CHARS) + "\n… [cut: ${body.length - MAX_BODY_CHARS} more characters]"
}
