/*
 * Library catalogue effects, typed as UiEffect; the sealed set holds one kind, a text message.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiEffect

sealed interface LibraryCatalogueEffect : UiEffect {
    data class Message(val text: String) : LibraryCatalogueEffect
}
