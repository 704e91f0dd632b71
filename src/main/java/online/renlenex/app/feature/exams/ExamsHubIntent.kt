/*
 * Sealed exams hub intents; subtypes must live in this package and module.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface ExamsHubIntent : UiIntent {
    data object Refresh : ExamsHubIntent
}
