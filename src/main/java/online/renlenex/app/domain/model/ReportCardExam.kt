package online.renlenex.app.domain.model

/** One examination's headline for the report card. */
data class ReportCardExam(
    val examId: Long,
    /** The display name, e.g. "Mid-Term". */
    val name: String,
    /** This school's per-term weight (percent), e.g. "25". */
    val weightPercent: String,
    val percentage: String,
)
