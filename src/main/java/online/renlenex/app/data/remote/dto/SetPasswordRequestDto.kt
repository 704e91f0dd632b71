/*
 * Serializable request body carrying a new password; mustChangePassword is true unless given.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetPasswordRequestDto(
    val password: String,
    val mustChangePassword: Boolean = true
)
