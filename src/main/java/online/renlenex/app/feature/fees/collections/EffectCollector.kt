/*
 * Maps each collections effect to a platform call, using the given snackbar host for errors.
 */
package online.renlenex.app.feature.fees.collections

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.platform.saveTextFile

/**
 * A failed save becomes a snackbar naming the file instead of a thrown exception.
 */
internal fun EffectCollector(snackbarHostState: SnackbarHostState) = FlowCollector<CollectionsEffect> { effect ->
    when (effect) {
        is CollectionsEffect.OpenDocument ->
            openHtmlDocument(effect.fileName, effect.html)

        is CollectionsEffect.SaveFile ->
            runCatching { saveTextFile(effect.fileName, effect.content) }
                .onFailure { snackbarHostState.showSnackbar("Couldn't save ${effect.fileName}") }

        is CollectionsEffect.Error -> {
            // showSnackbar suspends until the snackbar is dismissed, which delays later effects.
            snackbarHostState.showSnackbar(effect.message)
        }
    }
}
