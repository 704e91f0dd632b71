/*
 * Final-result setup for one academic year, serializable with kotlinx.serialization; fields other
 * than academicYear have defaults.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Omitted JSON fields decode to defaults: no exams, totalWeight "0".
 */
@Serializable
data class FinalResultSetupDto(
    val academicYear: String,
    val exams: List<FinalResultExamDto> = emptyList(),
    val totalWeight: String = "0",
    val resultFormat: String = "MARKS_GRADE",
    val gradeScaleId: Long? = null,
    val gradeScaleName: String? = null
)
