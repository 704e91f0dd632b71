/*
 * Derives paper and class tallies for an exam's review from its classes list.
 */
package online.renlenex.app.domain.model

data class ExamReview(
    val examId: Long,
    val examName: String,
    val academicYear: String,
    val resultFormat: String,
    val weightPercent: String? = null,
    val classes: List<ReviewClass> = emptyList(),
) {
    /**
     * Getters recompute on each access; ready returns classes, the other tallies return counts.
     */
    val papers get() = classes.flatMap { it.papers }
    val submitted get() = papers.count { it.status == "SUBMITTED" }
    val ready get() = classes.filter { it.status == "READY" }
    val published get() = classes.count { it.isPublished }
    val marking get() = classes.count { it.status == "MARKING" }
}
