package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Request body for creating an exam. */
@Serializable
data class CreateExamRequestDto(
    val name: String,
    val examType: String,
    val academicYear: String? = null,
    val weightPercent: String? = null,
    val startsOn: String? = null,
    val endsOn: String? = null,
    val campusId: Long? = null,
    val supplementsExamId: Long? = null,
    val replacementRule: String? = null,
    val resultFormat: String? = null,
    val gradeScaleId: Long? = null,
)
