/*
 * One-shot effects; OpenDocument hands over a file name and finished HTML.
 */
package online.renlenex.app.feature.idcards

import online.renlenex.app.core.mvi.UiEffect

sealed interface IdCardsEffect : UiEffect {
    data class OpenDocument(val fileName: String, val html: String) : IdCardsEffect
}
