/*
 * Declares the sealed, closed set of candidates-screen intents, so a `when` over them can be
 * exhaustive; actions without arguments are singletons and the rest carry one Long id.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/** Every user action reachable from the candidates screen. */
sealed interface CandidatesIntent : UiIntent {
    data object Load : CandidatesIntent
    data class ClassSelected(val classId: Long) : CandidatesIntent
    data object Seed : CandidatesIntent
    data object AddRequested : CandidatesIntent
    data object AddDismissed : CandidatesIntent
    /**
     * Student and subject picks arrive as separate intents, each carrying only its own id.
     */
    data class AddStudentPicked(val studentId: Long) : CandidatesIntent
    data class AddSubjectPicked(val subjectId: Long) : CandidatesIntent
    data object ConfirmAdd : CandidatesIntent
    data class Remove(val candidateId: Long) : CandidatesIntent
    data object DismissError : CandidatesIntent
}
