/*
 * Holds one student's full record, decoded through kotlinx.serialization, with the person,
 * guardians, enrollments, documents and sibling summaries nested inside it. Decoding fails if id,
 * campusId, admissionNo, status, currentBalance or person is missing, but any other field may be
 * left out and takes its default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Balance and concession percent are kept as strings, not numbers. When missing, the lists become
 * empty, smsOptIn becomes true and familyChildCount becomes zero.
 */
@Serializable
data class StudentDetailDto(
    val id: Long,
    val campusId: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val status: String,
    val currentBalance: String,
    val person: PersonResponseDto,
    val guardians: List<GuardianDto> = emptyList(),
    val enrollments: List<EnrollmentDto> = emptyList(),
    val admissionDate: String? = null,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val smsOptIn: Boolean = true,
    val documents: List<DocumentDto> = emptyList(),
    val siblings: List<SiblingSummaryDto> = emptyList(),
    val familyGuardianId: Long? = null,
    val familyChildCount: Int = 0,
    val canEditDocuments: Boolean = false,
)
