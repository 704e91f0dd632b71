/*
 * Holds one student's finalized result for kotlinx.serialization, with per-subject entries nested
 * in a list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only studentId, percentage and outcome must be present when decoding; absent fields take their
 * defaults.
 */
@Serializable
data class FinalizedStudentDto(
    val studentId: Long,
    val admissionNo: String? = null,
    val totalMarks: String? = null,
    val maxMarks: String? = null,
    val percentage: String,
    val grade: String? = null,
    val cgpa: String? = null,
    val outcome: String,
    val classRank: Int? = null,
    val subjects: List<FinalizedSubjectDto> = emptyList()
)
