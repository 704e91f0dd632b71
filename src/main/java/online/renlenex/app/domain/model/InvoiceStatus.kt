/*
 * Pairs each invoice payment state with a stored string and a display label, and finds states by
 * that string.
 */
package online.renlenex.app.domain.model

/** Invoice payment status. */
enum class InvoiceStatus(val value: String, val label: String) {
    UNPAID("UNPAID", "Unpaid"),
    PARTIAL("PARTIAL", "Partial"),
    PAID("PAID", "Paid"),
    VOID("VOID", "Cancelled"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unmatched string, such as "paid", yields
         * UNPAID rather than an error.
         */
        fun fromValue(value: String) = entries.firstOrNull { it.value == value } ?: UNPAID
    }
}
