package online.renlenex.app.feature.timetable

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

/**
 * Performs the side effects of the timetable home screen: opening a
 * generated HTML document and showing errors in the snackbar.
 */
internal class TimetableHomeEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<TimetableHomeEffect> {
    /**
     * showSnackbar suspends until the message is dismissed or times out, so later effects wait for
     * this emit to return.
     */
    override suspend fun emit(effect: TimetableHomeEffect) {
        when (effect) {
            is TimetableHomeEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
            is TimetableHomeEffect.Error -> snackbar.showSnackbar(effect.message)
        }
    }
}
