/*
 * Lists every action the result-runs screen can send: loading, opening or closing a run by id,
 * choosing a class, and each finalize-dialog step from request to confirm.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface ResultRunsIntent : UiIntent {
    data object Load : ResultRunsIntent
    data class Opened(val id: Long) : ResultRunsIntent
    data object Closed : ResultRunsIntent
    data class ClassSelected(val classId: Long) : ResultRunsIntent
    data object FinalizeRequested : ResultRunsIntent
    data object FinalizeDismissed : ResultRunsIntent
    data class FinalizeReasonChanged(val value: String) : ResultRunsIntent
    data object FinalizeConfirmed : ResultRunsIntent
}
