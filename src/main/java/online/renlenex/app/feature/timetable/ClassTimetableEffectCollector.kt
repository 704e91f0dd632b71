/*
 * Turns timetable effects into UI actions: save and error effects show a snackbar, while document
 * effects pass the file name and HTML to the platform opener.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

internal fun ClassTimetableEffectCollector(
    snackbarHostState: SnackbarHostState,
): FlowCollector<ClassTimetableEffect> = FlowCollector { effect ->
    when (effect) {
        // showSnackbar suspends until the snackbar is dismissed, so later effects wait their turn.
        ClassTimetableEffect.Saved -> snackbarHostState.showSnackbar("Timetable saved")
        is ClassTimetableEffect.OpenDocument -> {
            openHtmlDocument(effect.fileName, effect.html)
        }
        is ClassTimetableEffect.Error -> snackbarHostState.showSnackbar(effect.message)
    }
}
