package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

/**
 * Sealed, so the collector's when must handle every added effect.
 */
sealed interface MyWeekEffect : UiEffect {
    /** Open an HTML string as a document. */
    data class OpenDocument(val fileName: String, val html: String) : MyWeekEffect
    data class Error(val message: String) : MyWeekEffect
}
