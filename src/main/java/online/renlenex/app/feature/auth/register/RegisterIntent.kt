/*
 * Defines the intents the registration screen sends: field edits that carry the field's new text,
 * and actions that carry no payload.
 */
package online.renlenex.app.feature.auth.register

import online.renlenex.app.core.mvi.UiIntent

// ---- Intent ------------------------------------------------------------------------------------
sealed interface RegisterIntent : UiIntent {
    data class SchoolNameChanged(val value: String) : RegisterIntent
    data class CampusNameChanged(val value: String) : RegisterIntent
    /**
     * As data objects, the payload-free actions each have one instance, with equality and toString
     * generated from the name.
     */
    data object Continue : RegisterIntent
    data object BackToSchool : RegisterIntent
    data class EmailChanged(val value: String) : RegisterIntent
    data class PasswordChanged(val value: String) : RegisterIntent
    data class ConfirmPasswordChanged(val value: String) : RegisterIntent
    data class RegistrationCodeChanged(val value: String) : RegisterIntent
    data object ShowRegistrationCode : RegisterIntent
    data object Submit : RegisterIntent
}
