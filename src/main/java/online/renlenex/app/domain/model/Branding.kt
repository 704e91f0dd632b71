package online.renlenex.app.domain.model

/**
 * Branding of an organisation tenant, with the signed-in user's photo and
 * first name when known.
 */
data class Branding(
    val organizationName: String,
    val logoUrl: String?,
    val campusName: String?,
    val userPhotoUrl: String? = null,
    val userFirstName: String? = null,
)
