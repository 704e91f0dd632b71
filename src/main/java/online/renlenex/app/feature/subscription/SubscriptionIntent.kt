/*
 * User actions on the subscription screen: reload, edit the reference text, send a notice, or open
 * a chosen invoice or receipt.
 */
package online.renlenex.app.feature.subscription

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.SubscriptionInvoice
import online.renlenex.app.domain.model.SubscriptionReceipt

sealed interface SubscriptionIntent : UiIntent {
    data object Refresh : SubscriptionIntent
    data class ReferenceChanged(val value: String) : SubscriptionIntent
    data object SendNotice : SubscriptionIntent
    data class OpenInvoice(val invoice: SubscriptionInvoice) : SubscriptionIntent
    data class OpenReceipt(val receipt: SubscriptionReceipt) : SubscriptionIntent
}
