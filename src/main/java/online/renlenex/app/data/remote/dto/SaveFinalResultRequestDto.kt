/*
 * Serializable payload whose fields all default to null, or false for clearGradeScale, so each can
 * be omitted when it is built.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer for this class at compile time.
 */
@Serializable
data class SaveFinalResultRequestDto(
    val academicYear: String? = null,
    val resultFormat: String? = null,
    val gradeScaleId: Long? = null,
    val clearGradeScale: Boolean = false,
    val weights: List<ExamWeightInputDto>? = null,
)
