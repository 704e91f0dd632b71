package online.renlenex.app.feature.exams

/** Editable grade-band row. */
data class BandDraft(
    val grade: String,
    val from: String,
    val point: String? = null,
)
