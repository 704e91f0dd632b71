package online.renlenex.app.feature.students.bulk

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.DuplicateMode

sealed interface BulkUploadIntent : UiIntent {
    /** Save a template CSV. */
    data object DownloadTemplate : BulkUploadIntent

    /** A CSV was picked; carries its name and contents. */
    data class FilePicked(val fileName: String, val csv: String) : BulkUploadIntent
    /**
     * Changes the duplicate handling used at commit; state starts with SKIP.
     */
    data class DuplicateModeChanged(val mode: DuplicateMode) : BulkUploadIntent
    /**
     * Imports the previewed rows using the current duplicate mode.
     */
    data object Commit : BulkUploadIntent

    /** Reset the wizard to upload another file. */
    data object Reset : BulkUploadIntent
}
