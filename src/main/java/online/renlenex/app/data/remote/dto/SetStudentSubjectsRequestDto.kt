/*
 * Serializable request body holding an optional academic year and student subject entries, which
 * default to an empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetStudentSubjectsRequestDto(
    val academicYear: String? = null,
    val entries: List<StudentSubjectEntryDto> = emptyList()
)
