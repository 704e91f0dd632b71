package online.renlenex.app.core.network

/**
 * A protected write failed in transit — the request may have committed, leaving only its response
 * lost.
 */
class UnconfirmedWriteException(cause: Throwable) : Exception("Write could not be confirmed", cause)
