/*
 * Each status pairs a stored key with a display label; helper flags treat FAILED as failure,
 * PENDING as waiting, and DELIVERED or READ as confirmed.
 */
package online.renlenex.app.domain.model

/** Delivery state of an outbound message. */
enum class MessageStatus(val key: String, val label: String) {
    PENDING("PENDING", "Waiting"),
    SENT("SENT", "Sent"),
    DELIVERED("DELIVERED", "Delivered"),
    READ("READ", "Read"),
    FAILED("FAILED", "Failed"),
    CANCELLED("CANCELLED", "Cancelled");

    val isFailure: Boolean get() = this == FAILED
    val isWaiting: Boolean get() = this == PENDING
    val isConfirmed: Boolean get() = this == DELIVERED || this == READ

    companion object {
        /**
         * Any key with no exact, case-sensitive match falls back to PENDING rather than throwing.
         */
        fun fromKey(key: String): MessageStatus =
            entries.firstOrNull { it.key == key } ?: PENDING
    }
}
