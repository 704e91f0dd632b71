/*
 * Describes one user record decoded from JSON by kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent keys take the shown defaults; a missing id, organizationId, role or isActive makes
 * decoding throw.
 */
@Serializable
data class UserResponseDto(
    val id: Long,
    val organizationId: Long,
    val campusId: Long? = null,
    val email: String? = null,
    val role: String,
    val isActive: Boolean,
    val personId: Long? = null,
    val employeeId: Long? = null,
    val name: String? = null,
    val photoUrl: String? = null,
    val mustChangePassword: Boolean = false,
    val lastLoginAt: String? = null,
)
