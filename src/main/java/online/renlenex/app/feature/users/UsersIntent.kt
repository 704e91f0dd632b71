/*
 * Defines the closed set of user-management actions a screen can send, with payload-free actions
 * as singleton objects and data-carrying ones as data classes.
 */
package online.renlenex.app.feature.users

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.UserRole

/**
 * Being sealed, a when over UsersIntent can be exhaustive without an else branch.
 */
sealed interface UsersIntent : UiIntent {
    data object Load : UsersIntent
    /**
     * Every field defaults to null, so OpenCreate() opens an empty form, while a caller can
     * prefill any subset, such as just employeeId and suggestedEmail.
     */
    data class OpenCreate(
        val employeeId: Long? = null,
        val employeeName: String? = null,
        val employeeSubtitle: String? = null,
        val employeePhotoUrl: String? = null,
        val suggestedEmail: String? = null,
        val suggestedRole: UserRole? = null,
    ) : UsersIntent
    data class OpenResetPassword(val user: AppUser) : UsersIntent
    data class OpenChangeRole(val user: AppUser) : UsersIntent
    data class OpenLinkStaff(val user: AppUser) : UsersIntent
    data object DismissSheet : UsersIntent
    data object OpenStaffPicker : UsersIntent
    data class StaffQueryChanged(val value: String) : UsersIntent
    data class StaffPicked(val staff: EmployeeSummary) : UsersIntent
    data object CancelStaffPicker : UsersIntent
    data object DeclareOfficeAccount : UsersIntent
    data class EmailChanged(val value: String) : UsersIntent
    data class PasswordChanged(val value: String) : UsersIntent
    data class RoleChanged(val role: UserRole) : UsersIntent
    data class SearchChanged(val value: String) : UsersIntent
    data class RoleFilterChanged(val wire: String?) : UsersIntent
    data class StatusFilterChanged(val status: UserStatusFilter) : UsersIntent
    data object ClearFilters : UsersIntent
    data object Submit : UsersIntent
    /**
     * Carries the target user together with the wanted flag rather than a toggle, so the value to
     * apply travels with the intent.
     */
    data class SetActive(val user: AppUser, val isActive: Boolean) : UsersIntent
    data object DismissError : UsersIntent
}
