// Stand-in for the school's REST server (not part of the product): sign-in, registration,
// passwords, token refresh, parent claims and the app version answers.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable data class LoginRequest(val email: String, val password: String)
@Serializable data class RegisterRequest(val email: String, val password: String, val registrationCode: String? = null)
@Serializable data class ChangePasswordRequest(val currentPassword: String, val newPassword: String)
@Serializable data class ForgotPasswordRequest(val email: String)
@Serializable data class ResetPasswordRequest(val email: String, val code: String, val newPassword: String)
@Serializable data class DeleteAccountRequest(val password: String? = null)
@Serializable data class ClaimCodeRequest(val code: String)
@Serializable data class ClaimByDetailsRequest(val admissionNo: String, val dateOfBirth: String, val phone: String)

@Serializable data class TokenPair(val accessToken: String, val refreshToken: String)
@Serializable data class Message(val message: String)
@Serializable data class IssuedClaimCode(val code: String, val expiresAt: String)

@Serializable
data class UserInfo(
    val id: Long,
    val email: String? = null,
    val role: String,
    val organizationId: Long,
    val campusId: Long? = null,
    val permissions: List<String>,
    val mustChangePassword: Boolean,
)

@Serializable data class LoginResponse(val accessToken: String, val refreshToken: String, val user: UserInfo)

@Serializable
data class AccountDeletionPreview(val requiresPassword: Boolean, val closesSchool: Boolean, val schoolName: String, val email: String? = null)

@Serializable
data class DesktopVersion(val latestVersion: String, val downloadUrl: String, val minSupportedVersion: String, val notes: String)

@Serializable
data class MobileVersion(val latestBuild: Long, val minBuild: Long, val latestVersion: String, val updateUrl: String, val notes: String)

/** The permission keys of the client (core/session/Permissions), by role. */
object Perms {
    private val office = listOf(
        "CREATE_EDIT_STUDENTS", "UPDATE_STUDENT_DOCUMENTS", "VIEW_STUDENTS", "COLLECT_PAYMENT", "VIEW_LEDGER",
        "VIEW_CLASS_DUES", "MANAGE_EMPLOYEES", "BULK_UPLOAD", "MARK_ATTENDANCE", "VIEW_ATTENDANCE",
        "ISSUE_CERTIFICATES", "SEND_ALERTS", "MESSAGE_PARENTS", "VIEW_MARKS", "VIEW_TIMETABLE", "VIEW_TRANSPORT",
        "MANAGE_LIBRARY", "MANAGE_STORE",
    )
    private val campusAdmin = office + listOf(
        "MANAGE_USERS", "PROMOTE_TRANSFER_STUDENTS", "CONFIGURE_FEES", "MANAGE_CERTIFICATES", "SEND_ANNOUNCEMENTS",
        "MANAGE_MESSAGING", "ENTER_MARKS", "MANAGE_EXAMS", "MANAGE_TIMETABLE", "MANAGE_TRANSPORT",
        "VIEW_CLASS_TRANSPORT", "ASSIGN_HOMEWORK", "MANAGE_HOMEWORK", "MANAGE_PAYROLL", "PAY_SALARIES",
        "VIEW_STORE_COSTS",
    )
    private val superAdmin = campusAdmin + listOf("MANAGE_ORGANIZATION", "MANAGE_SUBSCRIPTION", "VIEW_CROSS_CAMPUS_REPORTS")

    fun forRole(role: String): List<String> = when (role) {
        "SUPER_ADMIN" -> superAdmin
        "CAMPUS_ADMIN" -> campusAdmin
        "OFFICE_STAFF" -> office
        "ACCOUNTANT" -> listOf("VIEW_STUDENTS", "COLLECT_PAYMENT", "VIEW_LEDGER", "VIEW_CLASS_DUES", "PAY_SALARIES", "VIEW_STORE_COSTS")
        "TEACHER" -> listOf(
            "VIEW_STUDENTS", "MARK_ATTENDANCE", "VIEW_ATTENDANCE", "VIEW_MARKS", "ENTER_MARKS", "VIEW_CLASS_DUES",
            "MESSAGE_PARENTS", "VIEW_TIMETABLE", "VIEW_CLASS_TRANSPORT", "ASSIGN_HOMEWORK",
        )
        else -> emptyList()
    }
}

fun User.toInfo() = UserInfo(id, email, role, orgId, campusId, permissions, mustChangePassword)

/** A new opaque access/refresh pair for [userId]. */
fun Store.issueTokens(userId: Long): TokenPair {
    val pair = UUID.randomUUID().toString()
    val access = "a-" + UUID.randomUUID()
    val refresh = "r-" + UUID.randomUUID()
    tokens[access] = Token(userId, false, pair)
    tokens[refresh] = Token(userId, true, pair)
    return TokenPair(access, refresh)
}

private fun Store.dropPair(pair: String) = tokens.values.removeIf { it.pair == pair }
private fun Store.dropUserTokens(userId: Long) = tokens.values.removeIf { it.userId == userId }

private fun Store.userByEmail(email: String): User? =
    users.all().firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

private fun Store.signIn(user: User): LoginResponse {
    val signed = users.put(user.copy(lastLoginAt = nowStamp()))
    val pair = issueTokens(signed.id)
    return LoginResponse(pair.accessToken, pair.refreshToken, signed.toInfo())
}

/** The parent login of a guardian (made on first claim). */
private fun Store.guardianSession(guardian: Guardian): TokenPair = tx {
    val user = users.of(guardian.orgId).firstOrNull { it.guardianId == guardian.id }
        ?: users.insert { User(it, guardian.orgId, null, null, "GUARDIAN", null, emptyList(), guardianId = guardian.id) }
    issueTokens(user.id)
}

/** Calls that need no access token. */
fun Route.publicAuthRoutes(store: Store) {
    post("auth/login") {
        val req = call.receive<LoginRequest>()
        val user = store.userByEmail(req.email)?.takeIf { it.isActive && it.password == req.password }
            ?: throw ApiError(HttpStatusCode.Unauthorized, "LOGIN_NO_MATCH", "Wrong email or password")
        call.respond(store.signIn(user))
    }
    post("auth/register") {
        val req = call.receive<RegisterRequest>()
        if (req.email.isBlank()) invalid("email", "Enter an email")
        if (req.password.isBlank()) invalid("password", "Enter a password")
        val user = store.tx {
            if (store.userByEmail(req.email) != null) conflict("An account with this email already exists", "EMAIL_TAKEN")
            val org = store.organizations.insert { Org(it, "New school", "ORG$it") }
            val campus = store.campuses.insert { Campus(it, org.id, "Main campus", "MAIN") }
            store.users.insert {
                User(it, org.id, req.email.trim(), req.password, "SUPER_ADMIN", campus.id, Perms.forRole("SUPER_ADMIN"))
            }
        }
        call.respond(store.signIn(user))
    }
    post("auth/forgot-password") {
        val req = call.receive<ForgotPasswordRequest>()
        store.userByEmail(req.email)?.let {
            val code = (100000..999999).random().toString()
            store.resetCodes[it.email!!.lowercase()] = code
            // The stand-in for the email: the code goes to the console.
            println("Password reset code for ${it.email}: $code")
        }
        call.respond(Message("If the email has an account, a reset code has been sent to it."))
    }
    post("auth/reset-password") {
        val req = call.receive<ResetPasswordRequest>()
        val user = store.userByEmail(req.email)
        if (user == null || store.resetCodes[user.email!!.lowercase()] != req.code.trim()) rejected("The code is wrong or has expired")
        if (req.newPassword.isBlank()) invalid("newPassword", "Enter a new password")
        store.resetCodes.remove(user.email.lowercase())
        store.users.put(user.copy(password = req.newPassword, mustChangePassword = false))
        store.dropUserTokens(user.id)
        call.respond(Message("Your password has been reset. Sign in with the new password."))
    }
    post("auth/refresh") {
        val token = call.bearer()
        val entry = token?.let { store.tokens[it] }?.takeIf { it.refresh } ?: unauthorized()
        if (store.users[entry.userId]?.isActive != true) unauthorized()
        store.dropPair(entry.pair)
        call.respond(store.issueTokens(entry.userId))
    }
    post("parent/claim") {
        val req = call.receive<ClaimCodeRequest>()
        // A wrong code or wrong details are rejected (a 404's text the program doesn't show).
        val claim = store.claimCodes[req.code.trim().uppercase()]
            ?.takeIf { OffsetDateTime.parse(it.expiresAt) > OffsetDateTime.now() }
            ?: rejected("That setup code is no longer valid.")
        store.claimCodes.remove(req.code.trim().uppercase())
        call.respond(store.guardianSession(store.guardians.require(claim.orgId, claim.guardianId)))
    }
    post("parent/claim-by-details") {
        val req = call.receive<ClaimByDetailsRequest>()
        val digits = { s: String? -> s.orEmpty().filter(Char::isDigit).takeLast(10) }
        val student = store.students.all().firstOrNull {
            it.admissionNo.equals(req.admissionNo.trim(), ignoreCase = true) && it.person.dob == req.dateOfBirth.trim()
        } ?: rejected("No student matches these details")
        val guardian = store.studentGuardians.of(student.orgId).filter { it.studentId == student.id }
            .mapNotNull { store.guardians[it.guardianId] }
            .firstOrNull { digits(it.person.phone).isNotEmpty() && digits(it.person.phone) == digits(req.phone) }
            ?: rejected("No student matches these details")
        call.respond(store.guardianSession(guardian))
    }
    get("app/desktop-version") {
        // The download link points at the stand-in itself (nothing is served there).
        val origin = call.request.origin.let { "${it.scheme}://${it.serverHost}:${it.serverPort}" }
        call.respond(DesktopVersion(store.desktopVersion, "$origin/downloads/renlenex-${store.desktopVersion}", store.desktopVersion, ""))
    }
    get("app/version/{platform}") {
        call.respond(MobileVersion(1, 1, "1.0.0", "", ""))
    }
}

/** Calls of a signed-in login. */
fun Route.authRoutes(store: Store) {
    post("auth/change-password") {
        val req = call.receive<ChangePasswordRequest>()
        val user = store.users[call.session.user.id] ?: unauthorized()
        if (user.password != req.currentPassword) invalid("currentPassword", "The current password is wrong")
        if (req.newPassword.isBlank()) invalid("newPassword", "Enter a new password")
        store.dropUserTokens(user.id)
        call.respond(store.signIn(user.copy(password = req.newPassword, mustChangePassword = false)))
    }
    get("auth/account") {
        val s = call.session
        call.respond(AccountDeletionPreview(s.user.password != null, closesSchool(store, s.user), store.organizations.require(s.orgId, s.orgId).name, s.user.email))
    }
    post("auth/delete-account") {
        val req = call.receive<DeleteAccountRequest>()
        val user = call.session.user
        if (user.password != null && user.password != req.password) invalid("password", "The password is wrong")
        store.tx {
            val leaving = if (closesSchool(store, user)) store.users.of(user.orgId) else listOf(user)
            leaving.forEach { store.users.remove(it.id); store.dropUserTokens(it.id) }
        }
        call.respond(Message("Account deleted"))
    }
    post("auth/logout") {
        store.tokens[call.session.token]?.let { store.dropPair(it.pair) }
        call.respond(Message("Signed out"))
    }
    post("guardians/{guardianId}/claim-code") {
        val guardian = store.guardians.require(call.session.orgId, call.idParam("guardianId"))
        val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        val expires = OffsetDateTime.now().plusDays(7).truncatedTo(ChronoUnit.SECONDS).toString()
        store.claimCodes.values.removeIf { it.guardianId == guardian.id }
        store.claimCodes[code] = ClaimCode(guardian.id, guardian.orgId, expires)
        call.respond(IssuedClaimCode(code, expires))
    }
}

/** Deleting the last super admin closes the school. */
private fun closesSchool(store: Store, user: User) =
    user.role == "SUPER_ADMIN" && store.users.of(user.orgId).count { it.role == "SUPER_ADMIN" && it.isActive } <= 1
