/*
 * Fee heads set for one class at one campus in an academic year.
 */
package online.renlenex.app.domain.model

data class FeeStructure(
    val id: Long,
    val campusId: Long,
    val classId: Long,
    val academicYear: String,
    val heads: List<FeeHead>,
)
