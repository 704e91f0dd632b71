/*
 * Defines the sealed set of user actions for the exam papers screen as UiIntent values, so a
 * handler can match them exhaustively; most are keyed by subjectId, component edits also carry a
 * list index, and PatternPickedForAll applies one scheme without a subject.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface ExamPapersIntent : UiIntent {
    data class Toggled(val subjectId: Long) : ExamPapersIntent
    /**
     * Values arrive as raw text, so parsing and validation fall to the intent handler.
     */
    data class MaxChanged(val subjectId: Long, val value: String) : ExamPapersIntent
    data class PassChanged(val subjectId: Long, val value: String) : ExamPapersIntent
    data class ExpandToggled(val subjectId: Long) : ExamPapersIntent
    data class PatternPicked(val subjectId: Long, val schemeId: Long) : ExamPapersIntent
    data class PatternPickedForAll(val schemeId: Long) : ExamPapersIntent
    /**
     * The index is the component's position within that subject's split.
     */
    data class ComponentMaxChanged(val subjectId: Long, val index: Int, val value: String) : ExamPapersIntent
    data class ComponentNameChanged(val subjectId: Long, val index: Int, val value: String) : ExamPapersIntent
    data class ComponentAdded(val subjectId: Long) : ExamPapersIntent
    data class ComponentRemoved(val subjectId: Long, val index: Int) : ExamPapersIntent
    data class SplitCleared(val subjectId: Long) : ExamPapersIntent
    /**
     * A singleton with no payload.
     */
    data object Save : ExamPapersIntent
}
