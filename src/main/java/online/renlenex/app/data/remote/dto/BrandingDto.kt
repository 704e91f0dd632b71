/*
 * Serializable branding payload; only organizationName is required, and every other field becomes
 * null when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BrandingDto(
    val organizationName: String,
    val logoUrl: String? = null,
    val campusName: String? = null,
    val userPhotoUrl: String? = null,
    val userFirstName: String? = null,
)
