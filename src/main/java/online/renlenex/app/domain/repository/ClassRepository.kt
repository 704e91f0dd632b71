/*
 * Declares the suspend class operations: a searchable list scoped by campus and optionally by
 * academic year, create, detail, update, and a roll forward from one academic year to another.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.EditedClass
import online.renlenex.app.domain.model.NewClass
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.domain.model.SchoolClass

interface ClassRepository {
    suspend fun list(search: String?, campusId: Long?, academicYear: String? = null): AppResult<Paged<SchoolClass>>
    suspend fun create(newClass: NewClass, campusId: Long?): AppResult<SchoolClass>
    suspend fun detail(id: Long): AppResult<SchoolClass>
    suspend fun update(id: Long, edited: EditedClass): AppResult<SchoolClass>
    /**
     * copyFees has no default, so each rollForward caller must choose it explicitly, while
     * campusId may be null.
     */
    suspend fun rollForward(
        fromYear: String,
        toYear: String,
        campusId: Long?,
        copyFees: Boolean,
    ): AppResult<RolledForwardClasses>
}
