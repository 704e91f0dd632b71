/*
 * One-off fee preferences events, sealed so `when` handlers can match exhaustively.
 */
package online.renlenex.app.feature.organization.fees

import online.renlenex.app.core.mvi.UiEffect

/** One-off events. */
sealed interface FeePreferencesEffect : UiEffect {
    /**
     * A data object has one shared instance and prints as Saved.
     */
    data object Saved : FeePreferencesEffect
}
