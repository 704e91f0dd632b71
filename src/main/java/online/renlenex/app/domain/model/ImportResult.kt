/*
 * Summarizes one import job: its status, duplicate handling mode, row counts, and the errors
 * recorded per row.
 */
package online.renlenex.app.domain.model

data class ImportResult(
    val jobId: Long,
    val status: String,
    val duplicateMode: DuplicateMode,
    val totalRows: Int,
    val successCount: Int,
    val skippedCount: Int,
    val errorCount: Int,
    val errors: List<ImportRowError>,
)
