/*
 * Checks login input before any repository call: the email is trimmed, each field's problem is
 * collected by field name, and authRepository.login runs only when no field failed.
 */
package online.renlenex.app.domain.usecase

import online.renlenex.app.core.util.isValidEmail
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository

class LoginUseCase(private val authRepository: AuthRepository) {

    suspend operator fun invoke(email: String, password: String): AppResult<AuthUser> {
        val cleanedEmail = email.trim()
        val fieldErrors = buildMap {
            // The when stops at the first email rule that matches, so a blank email gets only the
            // required message, never the format one.
            when {
                cleanedEmail.isBlank() -> put("email", "Email is required")
                !isValidEmail(cleanedEmail) -> put("email", "Enter a valid email address")
            }
            if (password.isBlank()) put("password", "Password is required")
        }
        if (fieldErrors.isNotEmpty()) {
            return AppResult.Failure(DomainError.Validation(fieldErrors))
        }
        return authRepository.login(cleanedEmail, password)
    }
}
