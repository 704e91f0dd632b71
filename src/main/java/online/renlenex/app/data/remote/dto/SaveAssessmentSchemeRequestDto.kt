/*
 * Request body for saving an assessment scheme, serialized with kotlinx.serialization; only name
 * and totalMarks must be supplied.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Marks travel as strings, and status defaults to DRAFT when omitted.
 */
@Serializable
data class SaveAssessmentSchemeRequestDto(
    val name: String,
    val academicYear: String? = null,
    val classId: Long? = null,
    val subjectId: Long? = null,
    val totalMarks: String,
    val passMarks: String? = null,
    val resultRule: String? = null,
    val status: String = "DRAFT",
    val components: List<SchemeComponentInputDto> = emptyList(),
    val campusId: Long? = null
)
