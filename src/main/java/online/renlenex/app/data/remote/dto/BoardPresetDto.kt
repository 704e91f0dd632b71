package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * DTO for one board preset. The list fields default to empty when they are
 * absent from the payload.
 */
@Serializable
data class BoardPresetDto(
    val code: String,
    val label: String,
    val detail: String,
    val subjects: List<String> = emptyList(),
    val scales: List<String> = emptyList(),
    val templates: List<String> = emptyList(),
    val exams: List<String> = emptyList(),
    val rules: List<String> = emptyList()
)
