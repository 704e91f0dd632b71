/*
 * Closed set of one-off outcomes carrying a message string, a success report or an error.
 */
package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.core.mvi.UiEffect

sealed interface NonPayersEffect : UiEffect {
    data class Sent(val message: String) : NonPayersEffect

    data class Error(val message: String) : NonPayersEffect
}
