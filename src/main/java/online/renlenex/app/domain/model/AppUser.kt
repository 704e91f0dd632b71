package online.renlenex.app.domain.model

/**
 * The signed-in account.
 *
 * [roleName] is the raw wire string for the role; [role] exposes the closed [UserRole]
 * enum for the call sites that want it, or null when the string is not recognised.
 */
data class AppUser(
    val id: Long,
    val email: String?,
    val roleName: String,
    val campusId: Long?,
    val isActive: Boolean,
    val employeeId: Long?,
    val name: String?,
    val mustChangePassword: Boolean,
    val lastLoginAt: String?,
    /** The account photo's URL, or null = no photo. */
    val photoUrl: String? = null,
) {
    /**
     * Recomputed from roleName on every read. It is null for an unrecognised string, and then
     * needsStaffLink is false because the set holds no null.
     */
    val role: UserRole? get() = UserRole.fromWire(roleName)

    /** Display label for [roleName]. */
    val roleLabel: String get() = UserRole.labelFor(roleName)

    /** The name when it is not blank, otherwise the email (or empty). */
    val displayName: String get() = if (name.isNullOrBlank()) email.orEmpty() else name

    /** True when the account has no recorded last sign-in. */
    val neverSignedIn: Boolean get() = lastLoginAt == null

    /** True when the account is a staff-shaped login with no linked employee row. */
    val needsStaffLink: Boolean
        get() = employeeId == null && STAFF_SHAPED_ROLES.contains(role)

    /**
     * Only these three roles count. A user with any other role never needs a staff link, even
     * without an employeeId.
     */
    private companion object {
        // Roles that are expected to have a linked employee.
        val STAFF_SHAPED_ROLES = setOf(UserRole.TEACHER, UserRole.OFFICE_STAFF, UserRole.ACCOUNTANT)
    }
}
