package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-off results of cover actions, each carrying the text or document to show.
 */
sealed interface CoverEffect : UiEffect {
    /** A cover was assigned */
    data class Assigned(val message: String) : CoverEffect

    /** Open an HTML document */
    data class OpenDocument(val fileName: String, val html: String) : CoverEffect

    /** Something went wrong */
    data class Error(val message: String) : CoverEffect
}
