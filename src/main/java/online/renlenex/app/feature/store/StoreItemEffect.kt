/*
 * Declares the one-off store item effects: a text message or a deletion signal.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

sealed interface StoreItemEffect : UiEffect {
    data class Message(val text: String) : StoreItemEffect
    data object Deleted : StoreItemEffect
}
