/*
 * Serializable login reply that pairs the access and refresh token strings with a UserInfoDto.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val accessToken: String,
    val refreshToken: String,
    val user: UserInfoDto
)
