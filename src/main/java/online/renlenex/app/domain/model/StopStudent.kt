/*
 * Describes one student boarding at a Stop, whose class name may be null.
 */
package online.renlenex.app.domain.model

data class StopStudent(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val className: String?,
)
