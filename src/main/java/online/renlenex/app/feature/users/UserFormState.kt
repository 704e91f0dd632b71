/*
 * Holds a user form's email, password and role, with errors for the email, password and staff
 * fields, a submitting flag and an overall error message.
 */
package online.renlenex.app.feature.users

import online.renlenex.app.domain.model.UserRole

data class UserFormState(
    val email: String = "",
    val password: String = "",
    val role: UserRole = UserRole.OFFICE_STAFF,
    val emailError: String? = null,
    val passwordError: String? = null,
    val staffError: String? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
