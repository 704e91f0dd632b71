package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SetupStatus

/**
 * Guided school setup.
 */
interface SetupRepository {
    /**
     * Name the caller's school. Either field may be null.
     */
    suspend fun nameSchool(
        organizationName: String?,
        campusName: String?,
    ): AppResult<Unit>

    /**
     * The go-live checklist.
     */
    suspend fun status(campusId: Long?): AppResult<SetupStatus>
}
