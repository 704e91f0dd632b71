package online.renlenex.app.feature.auth.login

/**
 * Roles a user can sign in as on the login screen.
 *
 * @property label     short text shown on the chip.
 * @property title     headline shown on the role card.
 * @property description supporting line shown on the role card.
 * @property available whether the role is selectable.
 */
internal enum class LoginRole(
    val label: String,
    val title: String,
    val description: String,
    val available: Boolean,
) {
    /**
     * Admin is also the fallback role: effectiveRole returns it whenever role is null. A
     * user who never picks a chip signs in as Admin.
     */
    Admin(
        label = "Admin",
        title = "School admin",
        description = "Owner, principal or office in charge",
        available = true,
    ),
    Staff(
        label = "Staff",
        title = "Teacher or staff",
        description = "Roll call, homework, fee counter",
        available = true,
    ),
    Parent(
        label = "Parent",
        title = "Parent",
        description = "Use the code on your child's fee bill",
        available = true,
    ),
}
