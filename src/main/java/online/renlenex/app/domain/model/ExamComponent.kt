package online.renlenex.app.domain.model

/** One mark component of an exam, with its maximum and pass marks. */
data class ExamComponent(
    val id: Long,
    val code: String,
    val name: String,
    val maxMarks: String,
    val minPassMarks: String? = null,
    val order: Int = 0
)
