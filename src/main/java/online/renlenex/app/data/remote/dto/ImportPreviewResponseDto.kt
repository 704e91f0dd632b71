/*
 * Carries an import preview summary of row counts by outcome, plus per-row errors.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing "errors" in the JSON decodes as an empty list.
 */
@Serializable
data class ImportPreviewResponseDto(
    val type: String,
    val totalRows: Int,
    val validRows: Int,
    val duplicateRows: Int,
    val errorRows: Int,
    val errors: List<ImportRowErrorDto> = emptyList()
)
