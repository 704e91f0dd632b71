package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// ---- Marks entry ----

@Serializable
data class MarksRosterEntryDto(
    val studentId: Long,
    val enrollmentId: Long,
    val admissionNo: String,
    val rollNo: String? = null,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val marks: List<StudentMarkDto> = emptyList(),
)
