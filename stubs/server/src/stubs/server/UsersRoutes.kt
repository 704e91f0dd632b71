// Stand-in for the school's REST server (not part of the product): staff logins (users), with the
// permissions of their role.
package stubs.server

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable

@Serializable
data class CreateUserRequest(
    val email: String,
    val password: String,
    val role: String,
    val campusId: Long? = null,
    val employeeId: Long? = null,
    val mustChangePassword: Boolean = true,
)

@Serializable
data class UpdateUserRequest(val role: String? = null, val campusId: Long? = null, val isActive: Boolean? = null, val email: String? = null, val employeeId: Long? = null)

@Serializable data class SetPasswordRequest(val password: String, val mustChangePassword: Boolean = true)

@Serializable
data class UserJson(
    val id: Long,
    val organizationId: Long,
    val campusId: Long? = null,
    val email: String? = null,
    val role: String,
    val isActive: Boolean,
    val employeeId: Long? = null,
    val name: String? = null,
    val photoUrl: String? = null,
    val mustChangePassword: Boolean,
    val lastLoginAt: String? = null,
)

private val staffRoles = setOf("SUPER_ADMIN", "CAMPUS_ADMIN", "OFFICE_STAFF", "ACCOUNTANT", "TEACHER")

fun Store.userJson(u: User): UserJson {
    val e = u.employeeId?.let { employees[it] }
    return UserJson(u.id, u.orgId, u.campusId, u.email, u.role, u.isActive, u.employeeId, e?.person?.fullName, e?.person?.photoUrl, u.mustChangePassword, u.lastLoginAt)
}

/** Only MANAGE_USERS logins manage users; only a super admin grants super admin. */
private fun Session.checkGrant(role: String?) {
    if (!can("MANAGE_USERS")) forbidden()
    if (role != null && role !in staffRoles) invalid("role", "Choose a role")
    if (role == "SUPER_ADMIN" && user.role != "SUPER_ADMIN") forbidden("Only a super admin can grant this role")
}

private fun Store.checkLink(s: Session, email: String?, employeeId: Long?, campusId: Long?, self: Long?) {
    if (email != null && users.all().any { it.id != self && it.email.equals(email.trim(), true) }) conflict("This email already has a login", "EMAIL_TAKEN")
    if (employeeId != null) {
        employees.find(s.orgId, employeeId) ?: invalid("employeeId", "Choose a staff member of this school")
        if (users.of(s.orgId).any { it.id != self && it.employeeId == employeeId }) conflict("This staff member already has a login")
    }
    campusId?.let { campuses.require(s.orgId, it) }
}

fun Route.usersRoutes(store: Store) {
    get("users") {
        val s = call.session
        if (!s.can("MANAGE_USERS")) forbidden()
        val role = call.qStr("role")
        val campusId = call.qLong("campusId")
        val search = call.qStr("search")
        val status = call.qStr("status")
        val rows = store.users.of(s.orgId).filter { u ->
            u.role != "GUARDIAN" && (role == null || u.role == role) && (campusId == null || u.campusId == campusId) &&
                (search == null || listOfNotNull(u.email, store.userJson(u).name).any { it.contains(search, true) }) &&
                when (status) {
                    "ACTIVE" -> u.isActive
                    "DISABLED" -> !u.isActive
                    "NEVER_SIGNED_IN" -> u.lastLoginAt == null
                    "TEMP_PASSWORD" -> u.mustChangePassword
                    "UNLINKED" -> u.employeeId == null
                    else -> true
                }
        }
        call.respond(call.paged(rows).let { p -> Page(p.data.map { store.userJson(it) }, p.page, p.size, p.total) })
    }
    post("users") {
        val r = call.receive<CreateUserRequest>()
        val s = call.session
        s.checkGrant(r.role)
        if (r.email.isBlank()) invalid("email", "Enter an email")
        if (r.password.isBlank()) invalid("password", "Enter a password")
        val user = store.tx {
            store.checkLink(s, r.email, r.employeeId, r.campusId, null)
            store.users.insert {
                User(it, s.orgId, r.email.trim(), r.password, r.role, r.campusId ?: s.campusId, Perms.forRole(r.role), r.mustChangePassword, employeeId = r.employeeId)
            }
        }
        call.respond(store.userJson(user))
    }
    post("users/{id}/set-password") {
        val r = call.receive<SetPasswordRequest>()
        val s = call.session
        s.checkGrant(null)
        if (r.password.isBlank()) invalid("password", "Enter a password")
        val user = store.users.update(s.orgId, call.idParam()) { it.copy(password = r.password, mustChangePassword = r.mustChangePassword) }
        store.tokens.values.removeIf { it.userId == user.id && user.id != s.user.id }
        call.respond(store.userJson(user))
    }
    put("users/{id}") {
        val r = call.receive<UpdateUserRequest>()
        val s = call.session
        s.checkGrant(r.role)
        val user = store.tx {
            store.checkLink(s, r.email, r.employeeId, r.campusId, call.idParam())
            store.users.update(s.orgId, call.idParam()) {
                if (it.role == "GUARDIAN") notFound()
                val role = r.role ?: it.role
                it.copy(
                    role = role, permissions = if (role != it.role) Perms.forRole(role) else it.permissions,
                    campusId = r.campusId ?: it.campusId, isActive = r.isActive ?: it.isActive,
                    email = r.email?.trim() ?: it.email, employeeId = r.employeeId ?: it.employeeId,
                )
            }
        }
        if (!user.isActive) store.tokens.values.removeIf { it.userId == user.id }
        call.respond(store.userJson(user))
    }
}
