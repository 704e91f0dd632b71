package online.renlenex.app.domain.model

/** The core employment record plus the employee's identity. */
data class EmployeeDetail(
    val id: Long,
    val teacherId: Long?,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String?,
    val status: String,
    val qualifications: String?,
    val fatherOrHusbandName: String?,
    val experience: String?,
    val monthlySalary: String?,
    val subjects: List<String>,
    val person: Person,
    /** This employee's linked sign-in account, or null when none exists. */
    val login: EmployeeLogin? = null,
) {
    /**
     * Teacher status depends only on whether a teacher record is linked; designation and subjects
     * are not checked here.
     */
    val isTeacher: Boolean get() = teacherId != null
}
