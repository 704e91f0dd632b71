package online.renlenex.app.core.storage

import online.renlenex.app.domain.model.AuthUser

/** Persists the signed-in user and the active campus override (if any). */
interface SessionStorage {
    fun user(): AuthUser?
    fun saveUser(user: AuthUser)

    /** The campus an organization user is currently acting on; null = own. */
    fun activeCampusId(): Long?
    fun setActiveCampusId(id: Long?)

    /**
     * Stored under its own key, separate from the campus id.
     */
    fun activeCampusName(): String?
    fun setActiveCampusName(name: String?)

    /**
     * Tokens are stored separately and are not cleared here.
     */
    fun clear()
}
