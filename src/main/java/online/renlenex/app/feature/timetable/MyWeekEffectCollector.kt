/*
 * Turns each week-screen effect into a visible action: the platform opens the HTML as a document,
 * or a snackbar shows the error message.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.material3.SnackbarHostState
import online.renlenex.app.core.platform.openHtmlDocument

internal suspend fun SnackbarHostState.collect(effect: MyWeekEffect) {
    when (effect) {
        is MyWeekEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
        is MyWeekEffect.Error -> showSnackbar(effect.message)
    }
}
