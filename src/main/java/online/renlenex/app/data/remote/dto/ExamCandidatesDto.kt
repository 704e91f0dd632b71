/*
 * Carries an exam's candidate list, decoded by kotlinx.serialization, and links it to the exam it
 * supplements.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing sourceFinalizedAt decodes to null, and missing candidates decode to an empty list.
 */
@Serializable
data class ExamCandidatesDto(
    val examId: Long,
    val examName: String,
    val supplementsExamId: Long,
    val supplementsExamName: String,
    val replacementRule: String,
    val status: String,
    val sourceFinalizedAt: String? = null,
    val candidates: List<ExamCandidateDto> = emptyList()
)
