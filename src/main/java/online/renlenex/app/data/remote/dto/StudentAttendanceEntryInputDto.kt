package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One student's attendance mark. */
@Serializable
data class StudentAttendanceEntryInputDto(
    val studentId: Long,
    val status: String,
    val remark: String? = null,
)
