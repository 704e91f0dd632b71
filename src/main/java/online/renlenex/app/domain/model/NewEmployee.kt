/*
 * Holds an employee's fields: every field is a nullable string except firstName and subjects, and
 * salary and dates stay unparsed text.
 */
package online.renlenex.app.domain.model

/**
 * Data class equality compares every field, including the contents of the subjects list.
 */
data class NewEmployee(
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
    val qualifications: String?,
    val fatherOrHusbandName: String?,
    val experience: String?,
    val monthlySalary: String?,
    val subjects: List<String>,
)
