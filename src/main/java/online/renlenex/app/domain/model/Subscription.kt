package online.renlenex.app.domain.model

/**
 * Amounts and dates stay raw strings. amountDue returns balance text unchanged, but null when it
 * is null, unparsable, zero or negative: "0.00" gives null, "150.50" stays "150.50".
 */
data class Subscription(
    val status: SubscriptionStatus,
    val canManage: Boolean,
    val readOnlyFrom: String? = null,
    val overdueSince: String? = null,
    /** Decimal amount outstanding. */
    val balance: String? = null,
    val renewalDueSoon: Boolean = false,
    val renewsOn: String? = null,
    val renewalAmount: String? = null,
    val renewalSession: String? = null,
    /** Raw `upi://pay?…` intent, or null. */
    val upiUri: String? = null,
    val upiVpa: String? = null,
    val payeeDetails: String? = null,
    val contactEmail: String? = null,
    val invoices: List<SubscriptionInvoice> = emptyList(),
    val receipts: List<SubscriptionReceipt> = emptyList(),
) {
    /** The balance, but only when it parses to a number above zero. */
    val amountDue: String?
        get() = balance?.takeIf { it.toDoubleOrNull()?.let { d -> d > 0.0 } ?: false }
}
