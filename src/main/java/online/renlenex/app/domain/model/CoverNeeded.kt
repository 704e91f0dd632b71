package online.renlenex.app.domain.model

/**
 * A staff member needing cover.
 *
 * [lessons] is their number of lessons; [arranged] is how many already have cover.
 */
data class CoverNeeded(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val status: String,
    val lessons: Int,
    val arranged: Int,
) {
    /**
     * Plain subtraction, not clamped: 4 lessons with 5 arranged gives -1.
     */
    val open: Int get() = lessons - arranged
}
