package online.renlenex.app.domain.model

/**
 * One billing invoice raised for the subscription.
 */
data class SubscriptionInvoice(
    val id: Long,
    val invoiceNo: String,
    val sessionLabel: String,
    val startsOn: String,
    val endsOn: String,
    val billedMonths: Int,
    val amount: String,
    val dueOn: String,
)
