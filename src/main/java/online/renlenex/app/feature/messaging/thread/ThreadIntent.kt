package online.renlenex.app.feature.messaging.thread

import online.renlenex.app.core.mvi.UiIntent

/** User actions and lifecycle events for the messaging thread screen. */
sealed interface ThreadIntent : UiIntent {
    /** (Re)load the conversation context for [studentId]. */
    data class Load(val studentId: Long) : ThreadIntent

    /** Reload the conversation. */
    data object Refresh : ThreadIntent

    /** The guardian-message draft changed. */
    data class DraftChanged(val value: String) : ThreadIntent

    /** The "also send as SMS" checkbox changed. */
    data class AlsoSmsChanged(val value: Boolean) : ThreadIntent

    /** Send the draft to the guardian. */
    data object Send : ThreadIntent

    /** Dismiss the error. */
    data object DismissError : ThreadIntent
}
