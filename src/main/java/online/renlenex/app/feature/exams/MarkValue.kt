package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.MarkState

/**
 * Marks and grace stay as typed text, so a default instance is an ENTERED cell that isEntered
 * reports as blank.
 */
data class MarkValue(
    val marks: String = "",
    val grade: String? = null,
    val state: String = "ENTERED",
    val grace: String = "",
    val graceReason: String = "",
) {
    /** Only an ENTERED cell with neither marks nor a grade counts as not entered. */
    val isEntered: Boolean get() = state != "ENTERED" || marks.isNotBlank() || !grade.isNullOrBlank()
    val isAbsent: Boolean get() = state == "ABSENT"
    val isExcluded: Boolean get() = !MarkState.counts(state)
}
