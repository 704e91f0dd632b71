/*
 * Serializable response body; decoding needs organizationName, while campusName defaults to null
 * if absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NameSchoolResponseDto(
    val organizationName: String,
    val campusName: String? = null,
)
