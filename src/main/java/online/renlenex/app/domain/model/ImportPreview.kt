package online.renlenex.app.domain.model

/**
 * Error rows never count as committable: 10 valid plus 2 duplicates gives 12.
 */
data class ImportPreview(
    val totalRows: Int,
    val validRows: Int,
    val duplicateRows: Int,
    val errorRows: Int,
    val errors: List<ImportRowError>,
) {
    /** Rows that can be committed (valid + duplicates). */
    val committableRows: Int get() = validRows + duplicateRows
}
