package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AccountDeletionInfo
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser

interface AuthRepository {
    suspend fun login(email: String, password: String): AppResult<AuthUser>
    suspend fun register(email: String, password: String, registrationCode: String?): AppResult<AuthUser>
    /**
     * Returns nothing, so a caller gets no AppResult to check after logout.
     */
    suspend fun logout()
    suspend fun changePassword(currentPassword: String, newPassword: String): AppResult<AuthUser>
    suspend fun forgotPassword(email: String): AppResult<String>
    suspend fun resetPassword(email: String, code: String, newPassword: String): AppResult<String>
    suspend fun accountDeletionInfo(): AppResult<AccountDeletionInfo>

    /** Deletes the account; [password] may be null. */
    suspend fun deleteAccount(password: String?): AppResult<Unit>
    /**
     * A plain function rather than a suspend call, so it can be called outside a coroutine.
     */
    fun isLoggedIn(): Boolean

    /** Parent login: claims a parent session from a code. */
    suspend fun claimParentSession(code: String): AppResult<AuthUser>
    /**
     * All three details are non-null and required. Like claimParentSession, it yields an AuthUser.
     */
    suspend fun claimParentSessionByDetails(admissionNo: String, dateOfBirth: String, phone: String): AppResult<AuthUser>
    /**
     * Nullable and non-suspending, so it can be read synchronously.
     */
    fun currentUser(): AuthUser?
}
