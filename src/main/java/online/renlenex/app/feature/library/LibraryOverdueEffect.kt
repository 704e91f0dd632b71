/*
 * One-shot UI effects: open a document passed as an HTML string, or show a text message.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiEffect

sealed interface LibraryOverdueEffect : UiEffect {
    data class OpenDocument(val html: String) : LibraryOverdueEffect
    data class Message(val text: String) : LibraryOverdueEffect
}
