/*
 * Serializable record pairing a student's enrollment identifiers with their list of subject
 * entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from input; decoding then yields null or an empty entries
 * list.
 */
@Serializable
data class StudentSubjectsDto(
    val studentId: Long,
    val enrollmentId: Long,
    val admissionNo: String? = null,
    val rollNo: String? = null,
    val name: String? = null,
    val entries: List<StudentSubjectEntryDto> = emptyList(),
)
