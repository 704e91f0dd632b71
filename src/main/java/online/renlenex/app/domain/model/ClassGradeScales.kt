package online.renlenex.app.domain.model

/**
 * Scholastic / co-scholastic grade-scale assignment for one class. Nulls mean
 * no scale is assigned for that scope.
 */
data class ClassGradeScales(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val scholasticScaleId: Long? = null,
    val scholasticScaleName: String? = null,
    val coScholasticScaleId: Long? = null,
    val coScholasticScaleName: String? = null,
)
