/*
 * Holds one campus's fee plan for an academic year, grouped by class.
 */
package online.renlenex.app.domain.model

data class FeePlan(
    val academicYear: String,
    val campusId: Long,
    val classes: List<FeePlanClass>,
)
