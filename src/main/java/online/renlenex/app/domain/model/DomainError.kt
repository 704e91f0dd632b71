package online.renlenex.app.domain.model

/** Domain-level error surfaced to UI. [message] is the given text or the subtype's default. */
sealed class DomainError(val message: String?) {
    /**
     * The text is passed as-is, so an explicit null leaves message null; only omitted text gets
     * the default.
     */
    data class Validation(val fieldErrors: Map<String, String>, val text: String? = "Please check the form") : DomainError(text)
    /**
     * The code stays on this subtype only and never appears in message.
     */
    data class Unauthorized(val text: String? = null, val code: String? = null) : DomainError(text ?: "Your session has expired")
    data class Forbidden(val text: String? = null) : DomainError(text ?: "You don't have permission to do that")
    data object NotFound : DomainError("Not found")
    /**
     * There is no fallback text, so message is null whenever text is null.
     */
    data class Conflict(val text: String?, val fieldErrors: Map<String, String> = emptyMap()) : DomainError(text)
    data class Server(val text: String?) : DomainError(text ?: "Renlenex's server is busy right now. Please try again in a minute.")
    // The server gave no reply.
    data object ServerNotResponding : DomainError("Renlenex's server isn't responding right now. We're on it. Please try again in a few minutes.")
    // The outcome of a change is unknown; the user should check the refreshed screen before retrying.
    data object Unconfirmed : DomainError("We couldn't confirm this went through. Check the screen after it refreshes before trying again.")
    data object Network : DomainError("Couldn't connect to Renlenex. Check your internet connection and try again.")
    data class Unknown(val text: String?) : DomainError(text ?: "Something went wrong. Please try again.")
}
