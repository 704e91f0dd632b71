/*
 * Carries one chosen employee's id, display name, subtitle and an optional photo URL that defaults
 * to null.
 */
package online.renlenex.app.feature.users

data class PickedStaff(
    val employeeId: Long,
    val name: String,
    val subtitle: String,
    val photoUrl: String? = null,
)
