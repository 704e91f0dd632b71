/*
 * Defines the closed set of user actions for creating an exam as one sealed interface extending
 * UiIntent, so a `when` over it can be checked as exhaustive. Actions that carry nothing are data
 * objects, and the rest are data classes holding an id or text. Numeric-looking inputs such as
 * weight and marks arrive as raw strings.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface CreateExamIntent : UiIntent {
    /** Basics. */
    data class Name(val value: String) : CreateExamIntent
    data class ToggleClass(val classId: Long) : CreateExamIntent
    data object AllClasses : CreateExamIntent
    data class Weight(val value: String) : CreateExamIntent
    data class Format(val value: String) : CreateExamIntent
    /**
     * The id is nullable, so this action can carry null as well as any Long id.
     */
    data class Scale(val id: Long?) : CreateExamIntent

    /** Subjects. Include/drop + the per-subject max and pass marks. */
    data class Include(val subjectId: Long) : CreateExamIntent
    /**
     * Max and Pass each tie their text to one subject id, so values for different subjects never
     * share an intent.
     */
    data class Max(val subjectId: Long, val value: String) : CreateExamIntent
    data class Pass(val subjectId: Long, val value: String) : CreateExamIntent

    /** Marks & overrides. */
    /** Add a subject by id. */
    data class AddSubject(val subjectId: Long) : CreateExamIntent
    data object OverrideRequested : CreateExamIntent
    data class OverrideClass(val classId: Long) : CreateExamIntent
    /**
     * Unlike Max and Pass, these carry only text with no subject or class id.
     */
    data class OverrideMax(val value: String) : CreateExamIntent
    data class OverridePass(val value: String) : CreateExamIntent
    data object OverrideConfirmed : CreateExamIntent
    data object OverrideDismissed : CreateExamIntent
    /** Remove a class's override. */
    data class RemoveOverride(val classId: Long) : CreateExamIntent

    /** Wizard navigation + final create. */
    data object Next : CreateExamIntent
    data object BackStep : CreateExamIntent
    data object Create : CreateExamIntent
    data object Retry : CreateExamIntent
}
