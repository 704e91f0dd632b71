/*
 * User intents for the welcome form: school and campus name edits, each carrying the new text,
 * plus save or skip.
 */
package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiIntent

sealed interface WelcomeIntent : UiIntent {
    data class SchoolNameChanged(val value: String) : WelcomeIntent
    data class CampusNameChanged(val value: String) : WelcomeIntent
    data object Save : WelcomeIntent
    data object Skip : WelcomeIntent
}
