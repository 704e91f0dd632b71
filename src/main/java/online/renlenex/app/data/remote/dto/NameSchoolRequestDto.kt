/*
 * Serializable request body; both names are optional and default to null when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NameSchoolRequestDto(
    val organizationName: String? = null,
    val campusName: String? = null,
)
