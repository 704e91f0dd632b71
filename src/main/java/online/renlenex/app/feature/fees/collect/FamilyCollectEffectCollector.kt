/*
 * Acts on one-off effects from the family collection flow, either running the supplied close
 * callback or handing the receipt's HTML to the platform document opener.
 */
package online.renlenex.app.feature.fees.collect

import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

class FamilyCollectEffectCollector(private val onClose: () -> Unit) : FlowCollector<FamilyCollectEffect> {
    override suspend fun emit(value: FamilyCollectEffect) {
        when (value) {
            is FamilyCollectEffect.Close -> onClose()
            is FamilyCollectEffect.OpenReceiptDoc -> openHtmlDocument("receipt", value.html)
        }
    }
}
