/*
 * Holds a class's edited values: name, optional section, optional class teacher id, and a monthly
 * tuition fee kept as text.
 */
package online.renlenex.app.domain.model

data class EditedClass(
    val name: String,
    val section: String?,
    val classTeacherId: Long?,
    val monthlyTuitionFee: String?,
)
