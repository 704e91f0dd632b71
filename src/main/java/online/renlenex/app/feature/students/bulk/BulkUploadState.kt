/*
 * Holds the bulk upload screen's state as one value, defaulting to a student import in SKIP
 * duplicate mode with no file, preview or result yet.
 */
package online.renlenex.app.feature.students.bulk

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportType

/**
 * The busy flags and the optional fields are independent, so nothing here prevents, for example,
 * isValidating and isCommitting both being true.
 */
data class BulkUploadState(
    val type: ImportType = ImportType.STUDENT,
    val fileName: String? = null,
    val isValidating: Boolean = false,
    val preview: ImportPreview? = null,
    val duplicateMode: DuplicateMode = DuplicateMode.SKIP,
    val isCommitting: Boolean = false,
    val result: ImportResult? = null,
    val isDownloadingTemplate: Boolean = false,
    val templateMessage: String? = null,     // success note after a template download
    val errorMessage: String? = null,
) : UiState
