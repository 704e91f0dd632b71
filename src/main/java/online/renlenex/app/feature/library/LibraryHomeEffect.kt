/*
 * Declares library home UI effects as a sealed type; Message carries text.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiEffect

sealed interface LibraryHomeEffect : UiEffect {
    data class Message(val text: String) : LibraryHomeEffect
}
