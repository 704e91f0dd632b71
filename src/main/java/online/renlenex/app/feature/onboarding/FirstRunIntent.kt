/*
 * Sealed, so handlers can match Load and Dismiss exhaustively.
 */
package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiIntent

sealed interface FirstRunIntent : UiIntent {
    data object Load : FirstRunIntent

    data object Dismiss : FirstRunIntent
}
