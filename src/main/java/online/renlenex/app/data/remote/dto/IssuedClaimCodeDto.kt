/*
 * Serializable issued claim code with its expiry time, both held as plain strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IssuedClaimCodeDto(
    val code: String,
    val expiresAt: String,
)
