/*
 * Serializable holder pairing an access token string with a refresh token string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
public data class ParentSessionDto(
  public val accessToken: String,
  public val refreshToken: String,
)
