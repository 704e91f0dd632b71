/*
 * One-time effects of the subscription screen: open HTML content under a file name, or show a
 * message.
 */
package online.renlenex.app.feature.subscription

import online.renlenex.app.core.mvi.UiEffect

sealed interface SubscriptionEffect : UiEffect {
    data class OpenDocument(val fileName: String, val html: String) : SubscriptionEffect
    data class Message(val text: String) : SubscriptionEffect
}
