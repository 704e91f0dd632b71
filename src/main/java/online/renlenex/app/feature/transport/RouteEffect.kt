/*
 * One-off route effects for the UI: a text message, an HTML document with its file name, or a
 * closed signal.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiEffect

sealed interface RouteEffect : UiEffect {
    data class Message(val text: String) : RouteEffect
    data class OpenDocument(val fileName: String, val html: String) : RouteEffect
    data object Closed : RouteEffect
}
