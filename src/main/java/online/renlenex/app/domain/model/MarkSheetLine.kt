package online.renlenex.app.domain.model

/** One subject line in a [MarkSheet]. */
data class MarkSheetLine(
    val subjectId: Long,
    val subjectName: String,
    val maxMarks: String,
    val passMarks: String,
    val marks: String? = null,
    val isAbsent: Boolean = false,
    val state: String = "ENTERED",
    val graceMarks: String? = null,
    val graceReason: String? = null,
    val grade: String? = null,
    val result: String,                 // PASS · FAIL · INCOMPLETE …
    // Component split of the subject's marks; empty when the subject has a single score.
    val components: List<MarkComponent> = emptyList(),
) {
    /**
     * The component split as a display fragment, e.g. "Theory 8 · Practical 6" (parts in order,
     * joined by " · "). `null` when there are no components.
     */
    val partsLine: String?
        get() = components.takeIf { it.isNotEmpty() }
            ?.joinToString(" · ") { c ->
                val value = when {
                    // Absence is checked first, so an absent part shows "AB" even when marks are
                    // set. Only the part's own flag counts here, not the line's isAbsent.
                    c.isAbsent -> "AB"            // The part's own absence.
                    // A part that is neither absent nor marked shows a dash instead of a number.
                    c.marks == null -> "—"
                    else -> c.marks.asMark()
                }
                "${c.name} $value"
            }
}
