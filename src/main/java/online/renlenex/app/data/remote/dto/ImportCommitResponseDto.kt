/*
 * Carries the outcome of an import commit job, decoded with kotlinx.serialization, including row
 * counts and per-row errors.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When the payload omits errors, decoding falls back to an empty list.
 */
@Serializable
data class ImportCommitResponseDto(
    val jobId: Long,
    val type: String,
    val status: String,
    val duplicateMode: String,
    val totalRows: Int,
    val successCount: Int,
    val skippedCount: Int,
    val errorCount: Int,
    val errors: List<ImportRowErrorDto> = emptyList(),
)
