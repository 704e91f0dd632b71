/*
 * Carries one exam's review, with its classes, as a kotlinx-serializable data object.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing resultFormat, weightPercent or classes takes its default value, while
 * examId, examName and academicYear must be present.
 */
@Serializable
data class ExamReviewDto(
    val examId: Long,
    val examName: String,
    val academicYear: String,
    val resultFormat: String = "MARKS_GRADE",
    val weightPercent: String? = null,
    val classes: List<ReviewClassDto> = emptyList()
)
