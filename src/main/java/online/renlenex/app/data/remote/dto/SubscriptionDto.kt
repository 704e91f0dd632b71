package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Subscription state with renewal and payment details, plus the invoice and
 * receipt lists.
 */
@Serializable
data class SubscriptionDto(
    val status: String = "UNBILLED",
    val canManage: Boolean = false,
    val readOnlyFrom: String? = null,
    val overdueSince: String? = null,
    val balance: String? = null,
    val renewalDueSoon: Boolean = false,
    val renewsOn: String? = null,
    val renewalAmount: String? = null,
    val renewalSession: String? = null,
    val upiUri: String? = null,
    val upiVpa: String? = null,
    val payeeDetails: String? = null,
    val contactEmail: String? = null,
    val invoices: List<SubscriptionInvoiceDto> = emptyList(),
    val receipts: List<SubscriptionReceiptDto> = emptyList(),
)
