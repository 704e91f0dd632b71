/*
 * Closed set of actions the exams screen can send as UiIntent values; sealing lets a when over
 * them cover every case.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface ExamsIntent : UiIntent {
    data object Load : ExamsIntent
    data class SegmentSelected(val segment: ExamsSegment) : ExamsIntent
    data class QueryChanged(val value: String) : ExamsIntent
    data class FilterChanged(val filter: ExamFilter) : ExamsIntent
    data class ExamSelected(val examId: Long) : ExamsIntent
    data object DismissError : ExamsIntent
    /**
     * Weight travels as the entered String, not a number; WeightCommitted carries only the id.
     */
    data class WeightChanged(val examId: Long, val value: String) : ExamsIntent
    data class WeightCommitted(val examId: Long) : ExamsIntent
    data class ShowRankChanged(val show: Boolean) : ExamsIntent
}
