/*
 * Defines a sealed family of UiIntent values, so a when over ExamDetailIntent can be exhaustive
 * without an else branch. The data objects carry no payload, while the data classes carry a Long
 * id or, for FinalizeReasonChanged, a String value.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface ExamDetailIntent : UiIntent {
    data object Load : ExamDetailIntent

    data object PublishRequested : ExamDetailIntent
    data object PublishDismissed : ExamDetailIntent
    data object PublishConfirmed : ExamDetailIntent

    data object Unpublish : ExamDetailIntent

    data class PrintSheets(val classId: Long) : ExamDetailIntent

    data class ApplyPattern(val templateId: Long) : ExamDetailIntent
    data object DismissPatternResult : ExamDetailIntent

    data class FinalizeRequested(val classId: Long) : ExamDetailIntent
    data object FinalizeDismissed : ExamDetailIntent
    data class FinalizeReasonChanged(val value: String) : ExamDetailIntent
    data object FinalizeConfirmed : ExamDetailIntent

    data object DismissError : ExamDetailIntent
}
