package online.renlenex.app.feature.exams

/** Identifies where a mark value lives in the sheet. */
data class MarkCell(
    val studentId: Long,
    val paperId: Long,
    val componentId: Long? = null,
)
