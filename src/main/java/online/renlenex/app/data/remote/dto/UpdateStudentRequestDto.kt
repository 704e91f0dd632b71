/*
 * Request body for updating a student, serialized with kotlinx.serialization; only person has no
 * default, so callers may omit every other field.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * With a default Json configuration, fields left at their default values are omitted from the
 * encoded output.
 */
@Serializable
data class UpdateStudentRequestDto(
    val person: PersonDto,
    val status: String? = null,
    val guardians: List<GuardianInputDto> = emptyList(),
    val admissionDate: String? = null,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val documents: List<DocumentInputDto> = emptyList()
)
