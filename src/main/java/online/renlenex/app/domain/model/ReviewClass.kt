package online.renlenex.app.domain.model

/**
 * One class in the marks review: its status and its papers.
 */
data class ReviewClass(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val status: String,
    val publishedAt: String? = null,
    val papers: List<ReviewPaper> = emptyList(),
) {
    /**
     * A null or blank section is dropped: class 10 with section A gives "10-A", and with "" gives
     * "10".
     */
    val label: String get() = listOfNotNull(className, section?.takeUnless { it.isBlank() }).joinToString("-")
    val isPublished: Boolean get() = status == "PUBLISHED"
    /** Papers with status SUBMITTED. */
    val submittedCount: Int get() = papers.count { it.status == "SUBMITTED" }
}
