package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportType

/**
 * CSV passes in as a String; validate and commit take the same type, text and campus.
 */
interface ImportRepository {
    /**
     * Returns the template for [type] as a String.
     */
    suspend fun template(type: ImportType): AppResult<String>
    /** Checks [csv] and returns a preview of the import. */
    suspend fun validate(type: ImportType, csv: String, campusId: Long?): AppResult<ImportPreview>
    /** Imports [csv], handling duplicates according to [duplicateMode]. */
    suspend fun commit(
        type: ImportType,
        csv: String,
        duplicateMode: DuplicateMode,
        campusId: Long?,
    ): AppResult<ImportResult>
}
