/*
 * Sealed UiEffect type for the timetable, so a when over its three cases can be exhaustive: an
 * error message, Saved, or a named HTML document.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

sealed interface ClassTimetableEffect : UiEffect {
    data class Error(val message: String) : ClassTimetableEffect

    data object Saved : ClassTimetableEffect

    data class OpenDocument(val fileName: String, val html: String) : ClassTimetableEffect
}
