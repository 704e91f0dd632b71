package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for updating an exam. Every field is optional; [clearGradeScale] asks for the grade scale to be removed.
 */
@Serializable
data class UpdateExamRequestDto(
    val name: String? = null,
    val examType: String? = null,
    val weightPercent: String? = null,
    val startsOn: String? = null,
    val endsOn: String? = null,
    val replacementRule: String? = null,
    val resultFormat: String? = null,
    val gradeScaleId: Long? = null,
    val clearGradeScale: Boolean = false,
)
