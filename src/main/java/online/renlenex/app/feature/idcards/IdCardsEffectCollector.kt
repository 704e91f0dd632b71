/*
 * Consumes ID-card effects, passing each document's name and HTML to openHtmlDocument.
 */
package online.renlenex.app.feature.idcards

import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

internal object IdCardsEffectCollector : FlowCollector<IdCardsEffect> {
    override suspend fun emit(value: IdCardsEffect) {
        // Exhaustive over the sealed type, so a new effect needs a branch here.
        when (value) {
            is IdCardsEffect.OpenDocument -> openHtmlDocument(value.fileName, value.html)
        }
    }
}
