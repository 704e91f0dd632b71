/*
 * Bundles the access and refresh token strings into one value; as a data class, two sessions are
 * equal when both tokens match.
 */
package online.renlenex.app.domain.model

data class ParentSession(
    val accessToken: String,
    val refreshToken: String,
)
