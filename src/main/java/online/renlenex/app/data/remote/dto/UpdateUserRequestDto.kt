/*
 * Serializable request body for updating a user, where every field is optional and defaults to
 * null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserRequestDto(
    val role: String? = null,
    val campusId: Long? = null,
    val isActive: Boolean? = null,
    val email: String? = null,
    val employeeId: Long? = null,
)
