package online.renlenex.app.feature.homework

import online.renlenex.app.core.mvi.UiEffect

/** One-shot events for the homework screens. */
sealed interface HomeworkEffect : UiEffect {
    /**
     * Sent once as an effect, so it is not replayed the way state is.
     */
    data class Message(val text: String) : HomeworkEffect
}
