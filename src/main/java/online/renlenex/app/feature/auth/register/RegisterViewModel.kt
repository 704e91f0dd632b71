package online.renlenex.app.feature.auth.register

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.usecase.RegisterUseCase

/**
 * Two steps: the **school name** (and optional campus) is taken first, then the
 * login details. After a successful registration the school is named.
 */
class RegisterViewModel(
    private val registerUseCase: RegisterUseCase,
    private val setupRepository: SetupRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<RegisterState, RegisterIntent, RegisterEffect>(RegisterState()) {

    override fun onIntent(intent: RegisterIntent) {
        when (intent) {
            is RegisterIntent.SchoolNameChanged -> setState {
                // Both names are capped at 200 characters as typed.
                copy(schoolName = intent.value.take(200), schoolNameError = null)
            }
            is RegisterIntent.CampusNameChanged -> setState {
                copy(campusName = intent.value.take(200))
            }
            RegisterIntent.Continue -> continueToLogin()
            RegisterIntent.BackToSchool -> setState {
                // Going back keeps the login fields already entered.
                copy(step = RegisterStep.School, generalError = null)
            }
            is RegisterIntent.EmailChanged -> setState { copy(email = intent.value, emailError = null, generalError = null) }
            is RegisterIntent.PasswordChanged -> setState { copy(password = intent.value, passwordError = null, generalError = null) }
            is RegisterIntent.ConfirmPasswordChanged ->
                setState { copy(confirmPassword = intent.value, confirmPasswordError = null, generalError = null) }
            is RegisterIntent.RegistrationCodeChanged ->
                setState { copy(registrationCode = intent.value, generalError = null) }
            RegisterIntent.ShowRegistrationCode -> setState { copy(showRegistrationCode = true) }
            RegisterIntent.Submit -> submit()
        }
    }

    private fun continueToLogin() {
        // Whitespace alone counts as blank, so the user stays on the school step.
        if (currentState.schoolName.isBlank()) {
            setState { copy(schoolNameError = "Enter your school's name") }
            return
        }
        setState { copy(step = RegisterStep.Login, schoolNameError = null) }
    }

    private fun submit() {
        // Blocks a second submit while one is running. Only handleError clears the flag.
        if (currentState.isSubmitting) return
        // Not on the login step yet: advance instead of submitting.
        if (currentState.step != RegisterStep.Login) return continueToLogin()

        setState { copy(isSubmitting = true, emailError = null, passwordError = null, confirmPasswordError = null, generalError = null) }

        viewModelScope.launch {
            // This snapshot, taken after isSubmitting is set, feeds both registration and naming,
            // so edits made while the call runs are not used.
            val s = currentState
            when (
                val result = registerUseCase(
                    email = s.email,
                    password = s.password,
                    confirmPassword = s.confirmPassword,
                    registrationCode = s.registrationCode,
                )
            ) {
                is AppResult.Success -> {
                    // Name the school once registration has succeeded.
                    val named = nameSchool(s)
                    // Registration has already succeeded here, so Registered is sent even when
                    // naming fails; schoolNamed tells the receiver which case it was. isSubmitting
                    // stays true on this path.
                    sendEffect(RegisterEffect.Registered(schoolNamed = named))
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private suspend fun nameSchool(s: RegisterState): Boolean {
        val school = s.schoolName.trim()
        // A campus of only whitespace is sent as null.
        val campus = s.campusName.trim().ifBlank { null }
        val result = setupRepository.nameSchool(school, campus)
        return if (result is AppResult.Success) {
            // Listeners hear of the change only when the name was saved.
            dataChanges.notifyOrganizationChanged()
            true
        } else {
            false
        }
    }

    private fun handleError(error: DomainError) {
        setState {
            if (error is DomainError.Validation) {
                // Only the "email", "password" and "confirmPassword" keys go to fields. The general
                // message shows when none of those keys is present.
                val fe = error.fieldErrors
                // Field errors go to their fields; with none of them, a message lands in "general".
                copy(
                    isSubmitting = false,
                    emailError = fe["email"],
                    passwordError = fe["password"],
                    confirmPasswordError = fe["confirmPassword"],
                    generalError = if (fe["email"] == null && fe["password"] == null && fe["confirmPassword"] == null) {
                        fe.values.firstOrNull() ?: error.message
                    } else {
                        null
                    },
                )
            } else {
                copy(isSubmitting = false, generalError = error.message)
            }
        }
    }
}
