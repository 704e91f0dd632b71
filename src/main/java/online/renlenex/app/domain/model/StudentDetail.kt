/*
 * Holds a student's full profile as an immutable record, and recomputes the primary guardian,
 * active enrollment and displayed number from its fields on each read.
 */
package online.renlenex.app.domain.model

/** Full student profile. */
data class StudentDetail(
    val id: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val status: String,
    val currentBalance: String,
    val person: Person,
    val guardians: List<Guardian>,
    val enrollments: List<Enrollment>,
    // Biodata
    val admissionDate: String? = null,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val smsOptIn: Boolean = true,
    val documents: List<StudentDocument> = emptyList(),
    val siblings: List<Sibling> = emptyList(),
    val familyGuardianId: Long? = null,
    val familyChildCount: Int = 0,
    val canEditDocuments: Boolean = false,
) {
    /**
     * Falls back to the first guardian when none is flagged primary, so this is null only for an
     * empty list.
     */
    val primaryGuardian: Guardian? get() = guardians.firstOrNull { it.isPrimary } ?: guardians.firstOrNull()
    /**
     * Unlike the guardian lookup, there is no fallback here: with no "ACTIVE" enrollment this is
     * null.
     */
    val currentEnrollment: Enrollment? get() = enrollments.firstOrNull { it.status == "ACTIVE" }
    /**
     * A null or blank registrationNo, such as "  ", falls back to admissionNo.
     */
    val displayRegNo: String get() = registrationNo?.takeIf { it.isNotBlank() } ?: admissionNo
}
