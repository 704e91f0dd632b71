package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Coverage counts for one class: teaching periods, filled periods and periods without a teacher.
 */
@Serializable
data class ClassCoverageDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    val scheduleName: String? = null,
    val teachingPeriods: Int,
    val filled: Int,
    val unassignedTeacher: Int,
)
