package online.renlenex.app.feature.exams

/**
 * A grade-scale template: a key, a label, a detail line and its bands.
 */
data class GradePreset(
    val key: String,
    val label: String,
    val detail: String,
    val bands: List<BandDraft>,
)
