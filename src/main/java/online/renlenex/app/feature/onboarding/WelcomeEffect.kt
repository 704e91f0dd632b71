/*
 * Declares the welcome flow's UI effects; Done is the only one.
 */
package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiEffect

sealed interface WelcomeEffect : UiEffect {
    data object Done : WelcomeEffect
}
