/*
 * Serializable payload describing one class, its offered subjects, a wider subject catalog, and
 * each student's subjects.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when section or any of the lists is missing from the input.
 */
@Serializable
data class ClassStudentSubjectsDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    val classSubjects: List<SubjectRefDto> = emptyList(),
    val catalog: List<SubjectRefDto> = emptyList(),
    val students: List<StudentSubjectsDto> = emptyList(),
)
