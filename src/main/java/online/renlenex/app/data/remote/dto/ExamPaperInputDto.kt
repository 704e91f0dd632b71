/*
 * Serializable exam paper data with subject, marks as strings, optional date and scheme, and
 * components.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without examDate, components or schemeId, because those fields have
 * defaults.
 */
@Serializable
data class ExamPaperInputDto(
    val subjectId: Long,
    val maxMarks: String,
    val passMarks: String,
    val examDate: String? = null,
    val components: List<ExamComponentInputDto> = emptyList(),
    val schemeId: Long? = null,
)
