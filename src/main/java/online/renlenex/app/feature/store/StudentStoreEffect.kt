/*
 * Declares the store screen's only effect, which carries message text.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

sealed interface StudentStoreEffect : UiEffect {
    data class Message(val text: String) : StudentStoreEffect
}
