package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Marks (maxMarks/passMarks) arrive as plain strings.
 */
@Serializable
data class ExamPaperDto(
    val id: Long,
    val subjectId: Long,
    val subjectName: String,
    val maxMarks: String,
    val passMarks: String,
    val examDate: String? = null,
    val gradedOnly: Boolean = false,
    val components: List<ExamComponentDto> = emptyList(),
    val reviewStatus: String = "NOT_STARTED",
    val submittedAt: String? = null,
    val sentBackNote: String? = null,
)
