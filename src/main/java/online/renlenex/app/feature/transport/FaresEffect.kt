package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiEffect

/** Transient UI effects for the fares screen. */
sealed interface FaresEffect : UiEffect {
    /**
     * Data class equality makes two messages with identical text compare equal.
     */
    data class Message(val text: String) : FaresEffect
}
