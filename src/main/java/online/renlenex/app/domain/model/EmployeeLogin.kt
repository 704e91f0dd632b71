package online.renlenex.app.domain.model

/**
 * The sign-in account linked to an employee. Mapped to a full [AppUser]
 * via [asAppUser].
 */
data class EmployeeLogin(
    val userId: Long,
    val email: String?,
    /** Raw role string. */
    val role: String,
    val isActive: Boolean,
) {
    /** Adapt to [AppUser]. */
    fun asAppUser(employeeId: Long, name: String?) = AppUser(
        id = userId, email = email, roleName = role, campusId = null,
        isActive = isActive, employeeId = employeeId,
        name = name, mustChangePassword = false, lastLoginAt = null,
    )
}
