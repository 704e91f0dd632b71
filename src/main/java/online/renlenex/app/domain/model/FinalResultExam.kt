package online.renlenex.app.domain.model

/** One exam feeding a final result: its contribution weight and how many
 *  classes are published for it. */
data class FinalResultExam(
    val examId: Long,
    val name: String,
    /** Contribution % for this exam, if any. */
    val weightPercent: String? = null,
    val classCount: Int = 0,
    val publishedClasses: Int = 0,
)
