/*
 * Suspend calls for listing and creating campuses sit beside plain getters and a setter for the
 * active campus choice, and callers can use those outside a coroutine.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Campus

/**
 * Campus list/create plus the nullable "active campus" selection.
 */
interface CampusRepository {
    suspend fun list(): AppResult<List<Campus>>
    suspend fun create(name: String, code: String, address: String?): AppResult<Campus>

    fun activeCampusId(): Long?
    fun activeCampusName(): String?

    fun setActiveCampus(campus: Campus?)
}
