/*
 * Implements the user repository by calling the remote users API and wrapping each outcome in
 * AppResult. Every method runs its work inside call, which turns a successful value into Success
 * and any thrown error, except cancellation, into Failure. Each create or update also tells
 * DataChanges that both staff and user data changed, and it does so only after the API call and
 * mapping succeed.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.UsersApi
import online.renlenex.app.data.remote.dto.CreateUserRequestDto
import online.renlenex.app.data.remote.dto.SetPasswordRequestDto
import online.renlenex.app.data.remote.dto.UpdateUserRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.NewAppUser
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.domain.repository.UserRepository

class UserRepositoryImpl(
    private val usersApi: UsersApi,
    private val dataChanges: DataChanges,
) : UserRepository {

    override suspend fun list(
        role: String?,
        campusId: Long?,
        search: String?,
        status: String?,
        page: Int,
        size: Int,
    ): AppResult<Paged<AppUser>> = call {
        // The filters and paging values are passed to the API unchanged, and the returned page
        // metadata is copied across as it is.
        val p = usersApi.list(role = role, campusId = campusId, search = search, status = status, page = page, size = size)
        Paged(items = p.data.map { it.toAppUser() }, page = p.page, size = p.size, total = p.total)
    }

    override suspend fun create(user: NewAppUser): AppResult<AppUser> = call {
        val created = usersApi.create(
            CreateUserRequestDto(
                email = user.email.trim(),
                password = user.password,
                role = user.role.wireName,
                campusId = user.campusId,
                employeeId = user.employeeId,
            ),
        ).toAppUser()
        // These run only if the request and the mapping did not throw, so a failed create sends no
        // change notification.
        dataChanges.notifyStaffChanged()
        dataChanges.notifyUsersChanged()
        created
    }

    override suspend fun changeRole(id: Long, role: UserRole): AppResult<AppUser> =
        call { usersApi.update(id, UpdateUserRequestDto(role = role.wireName)).toAppUser().also { notifyChanged() } }

    override suspend fun setActive(id: Long, isActive: Boolean): AppResult<AppUser> =
        call { usersApi.update(id, UpdateUserRequestDto(isActive = isActive)).toAppUser().also { notifyChanged() } }

    override suspend fun resetPassword(id: Long, password: String): AppResult<AppUser> =
        call { usersApi.setPassword(id, SetPasswordRequestDto(password = password)).toAppUser().also { notifyChanged() } }

    override suspend fun linkStaff(id: Long, employeeId: Long): AppResult<AppUser> =
        call { usersApi.update(id, UpdateUserRequestDto(employeeId = employeeId)).toAppUser().also { notifyChanged() } }

    /** Refresh both staff and user data. */
    private fun notifyChanged() {
        dataChanges.notifyStaffChanged()
        dataChanges.notifyUsersChanged()
    }

    /**
     * Because call is inline, block can contain suspend calls made from the caller's suspend
     * function.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation keeps propagating instead of
        // being reported as a Failure.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
