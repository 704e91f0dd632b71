package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One candidate teacher/staff member for covering a class. */
@Serializable
data class CoverCandidateDto(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val designation: String,
    val availability: String,
    val busyWith: String? = null,
    val teachesThisClass: Boolean = false,
)
