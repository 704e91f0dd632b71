/*
 * Declares suspending homework operations that return AppResult. Options and list read by campus,
 * class and date range, while create, update and delete change entries.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkOptions

interface HomeworkRepository {
    suspend fun options(campusId: Long?): AppResult<HomeworkOptions>
    suspend fun list(classId: Long?, campusId: Long?, from: String, to: String): AppResult<List<Homework>>
    /**
     * Accepts several class ids at once and returns a list. Here assignedOn may be null, but not
     * in update.
     */
    suspend fun create(
        classIds: List<Long>,
        subjectId: Long,
        assignedOn: String?,
        dueOn: String?,
        body: String,
        attachmentUrls: List<String>,
    ): AppResult<List<Homework>>
    suspend fun update(
        id: Long,
        assignedOn: String,
        dueOn: String?,
        body: String,
        attachmentUrls: List<String>,
    ): AppResult<Homework>
    suspend fun delete(id: Long): AppResult<Unit>
}
