/*
 * Holds a class's fields; the fee is optional text and the teacher id may be null.
 */
package online.renlenex.app.domain.model

data class NewClass(
    val name: String,
    val section: String?,
    val academicYear: String,
    val monthlyTuitionFee: String?,
    val classTeacherId: Long?,
)
