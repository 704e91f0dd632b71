package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// Only id, role and organizationId are required; the other fields fall back
// to their defaults when missing from the payload.
@Serializable data class UserInfoDto(
    val id: Long, val email: String? = null, val role: String,
    val organizationId: Long, val campusId: Long? = null,
    val permissions: List<String> = emptyList(),
    val mustChangePassword: Boolean = false,
)
