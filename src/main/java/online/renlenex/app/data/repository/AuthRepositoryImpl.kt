/*
 * Implements authentication over the remote auth and parent APIs, keeping the token pair in
 * TokenStorage and the signed-in user in SessionStorage. Each suspend operation runs its network
 * work inside runCatching, rethrows CancellationException so coroutine cancellation still
 * propagates, and turns any other error into an AppResult.Failure. Operations that receive a
 * session save both tokens first and then cache the user, so a failure at either step stops the
 * rest. deleteAccount, logout and an expired refresh token in isLoggedIn all clear both storages
 * together, so tokens and the cached user are removed as a pair.
 */
package online.renlenex.app.data.repository

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import online.renlenex.app.core.session.TokenExpiry
import online.renlenex.app.core.storage.SessionStorage
import online.renlenex.app.core.storage.TokenStorage
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.AuthApi
import online.renlenex.app.data.remote.api.ParentApi
import online.renlenex.app.data.remote.dto.ChangePasswordRequestDto
import online.renlenex.app.data.remote.dto.DeleteAccountRequestDto
import online.renlenex.app.data.remote.dto.ForgotPasswordRequestDto
import online.renlenex.app.data.remote.dto.LoginRequestDto
import online.renlenex.app.data.remote.dto.ParentSessionDto
import online.renlenex.app.data.remote.dto.RegisterRequestDto
import online.renlenex.app.data.remote.dto.ResetPasswordRequestDto
import online.renlenex.app.domain.model.AccountDeletionInfo
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.repository.AuthRepository

/**
 * [AuthRepository] over the remote API. Errors other than cancellation are mapped to
 * [AppResult.Failure] via [toDomainError]. On successful login the session tokens are
 * persisted and the user snapshot cached. [logout] notifies the server (best-effort),
 * then clears the local session.
 */
class AuthRepositoryImpl(
    private val authApi: AuthApi,
    private val tokenStorage: TokenStorage,
    private val sessionStorage: SessionStorage,
    private val parentApi: ParentApi
) : AuthRepository {

    /**
     * The API call, the token save and the user caching run in this order inside one runCatching
     * block, so a failure at any step skips the steps after it and returns Failure.
     */
    override suspend fun login(email: String, password: String): AppResult<AuthUser> = runCatching {
        val response = authApi.login(LoginRequestDto(email, password))
        tokenStorage.save(response.accessToken, response.refreshToken)
        // also hands back the same AuthUser it cached, so the returned user and the stored user
        // are one object.
        response.user.toAuthUser().also { sessionStorage.saveUser(it) }
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    override suspend fun register(
        email: String,
        password: String,
        registrationCode: String?
    ): AppResult<AuthUser> = runCatching {
        // A null registrationCode is passed to the request DTO unchanged.
        val response = authApi.register(RegisterRequestDto(email, password, registrationCode))
        tokenStorage.save(response.accessToken, response.refreshToken)
        response.user.toAuthUser().also { sessionStorage.saveUser(it) }
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    /**
     * On success the server's message text is returned unchanged, with no token or session change.
     */
    override suspend fun forgotPassword(email: String): AppResult<String> = runCatching {
        authApi.forgotPassword(ForgotPasswordRequestDto(email)).message
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    override suspend fun resetPassword(
        email: String,
        code: String,
        newPassword: String
    ): AppResult<String> = runCatching {
        // Like forgotPassword, this leaves local storage untouched and only relays the server's
        // message.
        authApi.resetPassword(ResetPasswordRequestDto(email, code, newPassword)).message
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String
    ): AppResult<AuthUser> = runCatching {
        // The response carries a fresh token pair that is stored here, in the same way as login.
        val response = authApi.changePassword(ChangePasswordRequestDto(currentPassword, newPassword))
        tokenStorage.save(response.accessToken, response.refreshToken)
        response.user.toAuthUser().also { sessionStorage.saveUser(it) }
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    override suspend fun accountDeletionInfo(): AppResult<AccountDeletionInfo> = runCatching {
        val p = authApi.accountDeletionPreview()
        // Copies the four preview fields into the domain model, keeping their order in the
        // constructor call.
        AccountDeletionInfo(p.requiresPassword, p.closesSchool, p.schoolName, p.email)
    }.fold(
        onSuccess = { AppResult.Success(it) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    override suspend fun deleteAccount(password: String?): AppResult<Unit> = runCatching {
        // Local tokens and the cached user are cleared only after this call returns; if it throws,
        // the local session stays and Failure is returned.
        authApi.deleteAccount(DeleteAccountRequestDto(password))
        tokenStorage.clear()
        sessionStorage.clear()
    }.fold(
        onSuccess = { AppResult.Success(Unit) },
        onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
    )

    /**
     * Notifies the server. Best-effort: a failed call is ignored and the local session is
     * cleared in every case; cancellation is still propagated.
     */
    override suspend fun logout() {
        try {
            authApi.logout()
        } catch (e: CancellationException) {
            // Rethrowing inside the try still runs the finally block, so a cancelled logout also
            // clears the local session.
            throw e
        } catch (e: Throwable) {
            // Ignored: sign-out must not depend on the server call succeeding.
        } finally {
            // Both stores are cleared in the finally block, so this runs after success, an ignored
            // error or cancellation.
            tokenStorage.clear()
            sessionStorage.clear()
        }
    }

    /**
     * The code goes straight to the parent API; token storage and error mapping happen in
     * establishParent.
     */
    override suspend fun claimParentSession(code: String): AppResult<AuthUser> = establishParent {
        parentApi.claim(code)
    }

    override suspend fun claimParentSessionByDetails(
        admissionNo: String,
        dateOfBirth: String,
        phone: String
    ): AppResult<AuthUser> = establishParent {
        // All three strings are forwarded unchanged and in the same order.
        parentApi.claimByDetails(admissionNo, dateOfBirth, phone)
    }

    /**
     * Runs a parent-session mint, persists the returned tokens and caches a minimal
     * guardian [AuthUser]. Failure maps to an [AppResult.Failure].
     */
    private suspend inline fun establishParent(call: () -> ParentSessionDto): AppResult<AuthUser> =
        runCatching {
            // Because establishParent is inline, this lambda may call suspend functions, and
            // anything it throws is caught by runCatching.
            val session = call()
            tokenStorage.save(session.accessToken, session.refreshToken)
            // The parent session response supplies no user data here, so the cached user is built
            // from fixed values, including the string "GUARDIAN".
            AuthUser(0, null, "GUARDIAN", 0, null, emptySet()).also { sessionStorage.saveUser(it) }
        }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { if (it is CancellationException) throw it else AppResult.Failure(it.toDomainError()) }
        )

    /**
     * A signed-in (and not yet expired) session. Checks only the refresh token's expiry;
     * if the refresh token has lapsed, the stored session is cleared here.
     */
    @OptIn(ExperimentalTime::class)
    override fun isLoggedIn(): Boolean {
        // A missing access token means signed out at once, and the refresh token is never checked.
        if (tokenStorage.accessToken() == null) return false
        val refresh = tokenStorage.refreshToken()
        // An access token with a null refresh token counts as signed in; an expired refresh token,
        // checked against the current epoch seconds, causes the clear below.
        return if (refresh != null && TokenExpiry.isExpired(refresh, Clock.System.now().epochSeconds)) {
            tokenStorage.clear()
            sessionStorage.clear()
            false
        } else {
            true
        }
    }

    /**
     * Returns whatever user is cached, without checking the tokens; call isLoggedIn first if an
     * expired session must be cleared.
     */
    override fun currentUser(): AuthUser? = sessionStorage.user()
}
