/*
 * Validates registration input and, only when every field passes, forwards the trimmed email, the
 * untouched password and an optional code to authRepository.register. Errors are collected into a
 * map keyed by field name, with at most one message per key.
 */
package online.renlenex.app.domain.usecase

import online.renlenex.app.core.util.isValidEmail
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository

class RegisterUseCase(private val authRepository: AuthRepository) {

    suspend operator fun invoke(
        email: String,
        password: String,
        confirmPassword: String,
        registrationCode: String?,
    ): AppResult<AuthUser> {
        val cleanedEmail = email.trim()
        val fieldErrors = buildMap {
            when {
                cleanedEmail.isBlank() ->
                    put("email", "Email is required")
                !isValidEmail(cleanedEmail) ->
                    put("email", "Enter a valid email address")
            }
            when {
                password.isBlank() ->
                    put("password", "Password is required")
                password.length < MIN_PASSWORD_LENGTH ->
                    put("password", "Password must be at least $MIN_PASSWORD_LENGTH characters")
                confirmPassword.isBlank() ->
                    put("confirmPassword", "Re-enter your password to confirm it")
                password != confirmPassword ->
                    put("confirmPassword", "Passwords do not match")
            }
        }
        if (fieldErrors.isNotEmpty()) {
            return AppResult.Failure(DomainError.Validation(fieldErrors))
        }
        // A blank registration code is sent as no code at all.
        val code = registrationCode?.trim()?.takeIf(String::isNotBlank)
        return authRepository.register(cleanedEmail, password, code)
    }

    companion object {
        const val MIN_PASSWORD_LENGTH = 8
    }
}
