package online.renlenex.app.feature.parent

/**
 * The parent inbox's filter chips. [accepts] decides by a message's `eventKey`: `DIRECT_MESSAGE`
 * counts as "Teacher", the invoice / reminder / receipt keys as "Fees", anything else as "School".
 */
enum class InboxFilter(val label: String) {
    ALL("All"),
    SCHOOL("School"),
    TEACHER("Teacher"),
    FEES("Fees");

    fun accepts(eventKey: String): Boolean = when (this) {
        ALL -> true
        TEACHER -> eventKey == "DIRECT_MESSAGE"
        FEES -> eventKey in setOf("INVOICE_DUE", "OVERDUE_REMINDER", "PAYMENT_RECEIPT")
        // The complement of TEACHER and FEES, so every key, unknown ones included, matches exactly
        // one chip besides ALL. Keep this key list matching FEES.
        SCHOOL -> eventKey != "DIRECT_MESSAGE" &&
            eventKey !in setOf("INVOICE_DUE", "OVERDUE_REMINDER", "PAYMENT_RECEIPT")
    }
}
