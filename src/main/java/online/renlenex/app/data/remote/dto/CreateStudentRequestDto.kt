package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for creating a student.
 * [billAdmissionFees] defaults to `true`.
 */
@Serializable
data class CreateStudentRequestDto(
    val person: PersonDto,
    val registrationNo: String? = null,
    val campusId: Long? = null,
    val guardians: List<GuardianInputDto> = emptyList(),
    val enrollment: EnrollmentInputDto? = null,
    val admissionDate: String? = null,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val documents: List<DocumentInputDto> = emptyList(),
    val billAdmissionFees: Boolean = true,
)
