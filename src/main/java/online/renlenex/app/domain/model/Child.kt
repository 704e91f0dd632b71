/*
 * Describes one student; the first five fields must be passed, while roll number, campus, dates
 * and guardians default to null or an empty list.
 */
package online.renlenex.app.domain.model

data class Child(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val className: String?,
    val photoUrl: String?,
    val rollNo: String? = null,
    val campusName: String? = null,
    val dateOfBirth: String? = null,
    val admittedOn: String? = null,
    val guardians: List<ChildGuardian> = emptyList(),
)
