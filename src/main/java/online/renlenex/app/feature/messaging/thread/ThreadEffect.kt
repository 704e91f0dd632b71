package online.renlenex.app.feature.messaging.thread

import online.renlenex.app.core.mvi.UiEffect

/** One-shot side effects of the messaging thread screen. */
sealed interface ThreadEffect : UiEffect {
    /** The message was sent. */
    data object Sent : ThreadEffect

    /** Open the dialler for [phone]. */
    data class Call(val phone: String) : ThreadEffect
}
