/*
 * Serializable user record whose permission checks combine its role with explicit permission
 * grants; canAny builds on can, so both follow the same fallback rule.
 */
package online.renlenex.app.domain.model

import kotlinx.serialization.Serializable
import online.renlenex.app.core.session.Permissions

@Serializable
data class AuthUser(
    val id: Long,
    val email: String?,
    val role: String,
    val organizationId: Long,
    val campusId: Long?,
    val permissions: Set<String> = emptySet(),
    val mustChangePassword: Boolean = false
) {
    val isSuperAdmin: Boolean get() = role == "SUPER_ADMIN"

    // With no explicit permissions, fall back to the legacy set for the role.
    fun can(permission: String): Boolean =
        if (permissions.isEmpty()) Permissions.legacyFallbackFor(role).contains(permission) else permission in permissions

    /**
     * Returns false when called with no arguments, since any on an empty array is false.
     */
    fun canAny(vararg permissions: String): Boolean = permissions.any(::can)
}
