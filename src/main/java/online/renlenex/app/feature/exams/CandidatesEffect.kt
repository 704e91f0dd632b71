/*
 * Declares candidate effects as a sealed type, so a `when` over them can be exhaustive.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface CandidatesEffect : UiEffect {
    /**
     * Carries the text to show the user.
     */
    data class Message(val text: String) : CandidatesEffect
}
