package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Subscription

/**
 * Every call acts on the current school. None takes a school or campus id. Only invoices and
 * receipts are looked up by id.
 */
interface SubscriptionRepository {
    /** The school's subscription/invoices, or null when the school has none. */
    suspend fun overview(): AppResult<Subscription?>
    /** Invoice as a print-ready HTML fragment. */
    suspend fun invoiceHtml(id: Long): AppResult<String>
    /** Payment receipt as a print-ready HTML fragment. */
    suspend fun receiptHtml(id: Long): AppResult<String>
    /** Notifies that a payment has been made. */
    suspend fun paymentNotice(reference: String, amount: String?): AppResult<Unit>
}
