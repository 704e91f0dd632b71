package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

/** Timetable home one-off events. */
sealed interface TimetableHomeEffect : UiEffect {
    /** Open a generated HTML document. */
    data class OpenDocument(val fileName: String, val html: String) : TimetableHomeEffect
    /**
     * A one-off failure event carrying only its message text.
     */
    data class Error(val message: String) : TimetableHomeEffect
}
