package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.NewAppUser
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.UserRole

/** School staff accounts. */
interface UserRepository {
    /** role/campusId/search/status are optional filters. */
    suspend fun list(
        role: String? = null, campusId: Long? = null,
        search: String? = null, status: String? = null,
        page: Int = 1, size: Int = 100,
    ): AppResult<Paged<AppUser>>

    /** Provisions the staff member's login. */
    suspend fun create(user: NewAppUser): AppResult<AppUser>

    /**
     * Takes a UserRole, while list filters role by a plain String.
     */
    suspend fun changeRole(id: Long, role: UserRole): AppResult<AppUser>

    /** Block/allow sign-in. */
    suspend fun setActive(id: Long, isActive: Boolean): AppResult<AppUser>

    /**
     * The caller supplies the new password. Returns the updated user.
     */
    suspend fun resetPassword(id: Long, password: String): AppResult<AppUser>

    /** Link a staff employee to a user. Returns the updated user. */
    suspend fun linkStaff(id: Long, employeeId: Long): AppResult<AppUser>
}
