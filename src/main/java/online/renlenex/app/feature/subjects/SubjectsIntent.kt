/*
 * Lists the actions the subjects screen can send: refreshing, searching and highlighting a
 * subject, plus the create steps of opening the add prompt, typing a name and confirming.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiIntent

sealed interface SubjectsIntent : UiIntent {
    data object Refresh : SubjectsIntent
    data class Query(val value: String) : SubjectsIntent

    /** Highlight a subject — `null` clears the highlight. */
    data class Select(val id: Long?) : SubjectsIntent

    // ---- Create a subject ----

    data object AddRequested : SubjectsIntent
    data object AddDismissed : SubjectsIntent
    data class NewNameChanged(val value: String) : SubjectsIntent
    data object CreateConfirmed : SubjectsIntent
}
