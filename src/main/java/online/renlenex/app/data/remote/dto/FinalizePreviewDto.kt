package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Preview of finalizing a class, listing the students it covers.
 */
@Serializable
data class FinalizePreviewDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val examId: Long? = null,
    val examName: String? = null,
    val academicYear: String,
    val isCorrection: Boolean = false,
    val previousFinalizedAt: String? = null,
    val students: List<FinalizePreviewStudentDto> = emptyList()
)
