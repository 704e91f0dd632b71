/*
 * Turns each emitted CoverEffect into a UI action: Assigned and Error messages go to the snackbar,
 * and OpenDocument passes its file name and HTML to openHtmlDocument.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

/** Applies one-shot effects: snackbars, and opening generated HTML documents. */
internal class CoverEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<CoverEffect> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so effects are handled
     * one at a time.
     */
    override suspend fun emit(value: CoverEffect) {
        when (value) {
            is CoverEffect.Assigned -> snackbar.showSnackbar(value.message)
            is CoverEffect.OpenDocument -> openHtmlDocument(value.fileName, value.html)
            is CoverEffect.Error -> snackbar.showSnackbar(value.message)
        }
    }
}
