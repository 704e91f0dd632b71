/*
 * Converts import response DTOs into domain models: preview and commit responses copy their row
 * counts field by field and map each row error through one shared converter.
 */
package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.ImportCommitResponseDto
import online.renlenex.app.data.remote.dto.ImportPreviewResponseDto
import online.renlenex.app.data.remote.dto.ImportRowErrorDto
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportRowError

/**
 * Arguments are positional, so their order must match ImportRowError's constructor order.
 */
private fun ImportRowErrorDto.toRowError() = ImportRowError(rowNumber, field, message)

internal fun ImportPreviewResponseDto.toPreview(): ImportPreview = ImportPreview(
    totalRows = totalRows,
    validRows = validRows,
    duplicateRows = duplicateRows,
    errorRows = errorRows,
    errors = errors.map { it.toRowError() },
)

internal fun ImportCommitResponseDto.toResult(): ImportResult = ImportResult(
    jobId = jobId,
    status = status,
    duplicateMode = DuplicateMode.entries.firstOrNull { it.value == duplicateMode } ?: DuplicateMode.SKIP,
    totalRows = totalRows,
    successCount = successCount,
    skippedCount = skippedCount,
    errorCount = errorCount,
    errors = errors.map { it.toRowError() },
)
