/*
 * Holds one email string that kotlinx.serialization can encode to or decode from a single field.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequestDto(
    val email: String
)
