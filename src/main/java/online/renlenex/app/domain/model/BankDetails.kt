/*
 * Optional payment details, with a check for emptiness and a masked one-line summary for display.
 */
package online.renlenex.app.domain.model

data class BankDetails(
    val accountName: String? = null,
    val accountNumber: String? = null,
    val ifsc: String? = null,
    val bankName: String? = null,
    val upiId: String? = null,
) {
    /**
     * True when all five fields are null or blank, so whitespace-only values also count as empty.
     */
    val isEmpty: Boolean
        get() = listOf(accountName, accountNumber, ifsc, bankName, upiId).all { it.isNullOrBlank() }

    /** Masked "Bank name •••• 1234", or "UPI id". */
    val masked: String?
        get() {
            val acc = accountNumber
            if (!acc.isNullOrBlank()) {
                val tail = acc.takeLast(4)
                // For example, bank "City" with account "12345678" gives "City •••• 5678"; a blank
                // bank name is left out.
                return listOfNotNull(bankName?.takeIf { it.isNotBlank() }, "•••• $tail").joinToString(" ")
            }
            // Used only when the account number is blank, so an account number takes precedence
            // over the UPI id.
            return if (!upiId.isNullOrBlank()) "UPI $upiId" else null
        }
}
