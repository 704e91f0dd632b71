/*
 * Carries an edited employee record as plain values; firstName and status are required strings,
 * subjects is a non-null list, and every other field may be null.
 */
package online.renlenex.app.domain.model

/**
 * Dates, experience and salary are kept as strings, and nothing here parses or checks them.
 */
data class EditedEmployee(
    val firstName: String,
    val lastName: String?,
    val phone: String?,
    val email: String?,
    val dob: String?,
    val gender: String?,
    val address: String?,
    val photoUrl: String?,
    val designation: String?,
    val joiningDate: String?,
    val status: String,
    val qualifications: String?,
    val fatherOrHusbandName: String?,
    val experience: String?,
    val monthlySalary: String?,
    val subjects: List<String>,
)
