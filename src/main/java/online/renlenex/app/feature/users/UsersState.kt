package online.renlenex.app.feature.users

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.UserRole

/** Staff page state. [users] is the loaded page and [total] the real count; [isTruncated] flags when there
 * are more staff than are shown. The role chips for the [grantableRoles] are held in [roleFilters]. */
data class UsersState(
    val isLoading: Boolean = true,
    val users: List<AppUser> = emptyList(),
    val errorMessage: String? = null,
    val grantableRoles: List<UserRole> = emptyList(),
    val roleFilters: List<RoleFilterOption> = emptyList(),
    /** Current search text. */
    val search: String = "",
    /** Active role chip, or null for "All". */
    val roleFilter: String? = null,
    val status: UserStatusFilter = UserStatusFilter.ALL,
    /** Real total, independent of the [users] page size above. */
    val total: Long = 0L,
    val sheet: UserSheet? = null,
    val form: UserFormState = UserFormState(),
    val picker: StaffPickerState = StaffPickerState(),
) : UiState {
    /** Any browse filter is active. */
    val isFiltered: Boolean get() = search.isNotBlank() || roleFilter != null || status != UserStatusFilter.ALL

    /** The loaded page holds fewer staff than the real total. */
    val isTruncated: Boolean get() = total > users.size.toLong()
}
