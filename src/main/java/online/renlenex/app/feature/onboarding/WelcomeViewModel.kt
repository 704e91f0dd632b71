/*
 * Turns Welcome screen intents into state changes and one-off effects. Save checks the trimmed
 * school name, marks the state as saving, then calls the repository in the view model scope.
 * Success announces an organization change and sends Done; failure clears saving and shows the
 * error. Skip sends Done at once.
 */
package online.renlenex.app.feature.onboarding

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.SetupRepository

/**
 * Owns the Welcome screen state.
 * Saving names the school through the setup repository; a blank campus name is sent as none.
 */
class WelcomeViewModel(
    private val setupRepository: SetupRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<WelcomeState, WelcomeIntent, WelcomeEffect>(WelcomeState()) {

    override fun onIntent(intent: WelcomeIntent) = when (intent) {
        is WelcomeIntent.SchoolNameChanged ->
            setState { copy(schoolName = intent.value, nameError = null, errorMessage = null) }
        is WelcomeIntent.CampusNameChanged ->
            setState { copy(campusName = intent.value) }
        WelcomeIntent.Save -> save()
        WelcomeIntent.Skip -> sendEffect(WelcomeEffect.Done)
    }

    private fun save() {
        // A name of only spaces fails the check here, and the name sent to the repository has no
        // surrounding spaces.
        val name = currentState.schoolName.trim()
        if (name.isBlank()) {
            setState { copy(nameError = "Enter your school's name") }
            return
        }
        // While isSaving is set, canSave is false, so a second request can't start; only the
        // failure branch clears it.
        setState { copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            // For example " North " is sent as "North".
            val campus = currentState.campusName.trim().takeIf { it.isNotBlank() }
            when (val result = setupRepository.nameSchool(name, campus)) {
                is AppResult.Success -> {
                    // Organization data observers are told of the change before Done is sent.
                    dataChanges.notifyOrganizationChanged()
                    sendEffect(WelcomeEffect.Done)
                }
                is AppResult.Failure -> setState {
                    copy(isSaving = false, errorMessage = result.error.message)
                }
            }
        }
    }
}
