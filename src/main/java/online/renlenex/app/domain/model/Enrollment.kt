/*
 * Carries one enrollment record: class, academic year, optional roll number, result and status.
 */
package online.renlenex.app.domain.model

data class Enrollment(
    val id: Long,
    val classId: Long,
    val academicYear: String,
    val rollNo: String?,
    val result: String,
    val status: String,
)
