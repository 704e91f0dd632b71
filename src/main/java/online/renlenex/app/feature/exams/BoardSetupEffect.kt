/*
 * Declares a one-off MVI effect that carries a message for a save.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface BoardSetupEffect : UiEffect {
    data class Saved(val message: String) : BoardSetupEffect
}
