/*
 * Serializable sign-up body of email and password; registrationCode defaults to null, so callers
 * may leave it out.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequestDto(
    val email: String,
    val password: String,
    val registrationCode: String? = null,
)
