/*
 * Pairs each backend event key, which is identical to its constant name, with a display label for
 * the app.
 */
package online.renlenex.app.domain.model

/** Backend notification event ids. */
enum class NotificationEvent(val key: String, val label: String) {
    INVOICE_DUE("INVOICE_DUE", "Fee due"),
    PAYMENT_RECEIPT("PAYMENT_RECEIPT", "Payment receipt"),
    OVERDUE_REMINDER("OVERDUE_REMINDER", "Fee reminder"),
    ANNOUNCEMENT("ANNOUNCEMENT", "Announcement"),
    ABSENCE_ALERT("ABSENCE_ALERT", "Absent alert"),
    BIRTHDAY("BIRTHDAY", "Birthday wish");

    companion object {
        /**
         * Matches the key exactly and case-sensitively, so an unknown or differently cased key
         * returns null instead of throwing.
         */
        fun fromKey(key: String): NotificationEvent? = entries.find { it.key == key }

        /** Events that can be sent manually. */
        val sendable: List<NotificationEvent>
            get() = entries
    }
}
