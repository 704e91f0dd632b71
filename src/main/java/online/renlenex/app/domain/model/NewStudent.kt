package online.renlenex.app.domain.model

/**
 * Data for admitting a new student, together with any guardians and document metadata.
 */
data class NewStudent(
    val firstName: String,
    val lastName: String?,
    val registrationNo: String?,
    val phone: String?,
    val email: String?,
    val dob: String?,
    val gender: String?,
    val address: String?,
    val photoUrl: String?,
    val nationalId: String?,
    val religion: String?,
    val bloodGroup: String?,
    val classId: Long?,
    val academicYear: String?,
    val rollNo: String?,
    val admissionDate: String?,
    val isOrphan: Boolean = false,
    val previousSchool: String?,
    val previousRollNo: String?,
    val disability: String?,
    val notes: String?,
    val concessionPercent: String?,
    val guardians: List<NewGuardian> = emptyList(),
    val documents: List<NewDocument> = emptyList(),
    /** Whether admission fees should be billed for the student. */
    val billAdmissionFees: Boolean = true,
)
