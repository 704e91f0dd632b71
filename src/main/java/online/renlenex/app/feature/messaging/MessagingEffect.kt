package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiEffect

/**
 * Effects from the messaging screen; Sent is the only case.
 */
sealed interface MessagingEffect : UiEffect {
    /** Confirmation that a message was sent, with a short summary. */
    data class Sent(val summary: String) : MessagingEffect
}
