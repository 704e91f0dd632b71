package online.renlenex.app.feature.exams

/**
 * One part as the builder edits it. [max] stays a string because a field mid-keystroke
 * is empty, not zero.
 */
data class PartDraft(
    val componentTypeId: Long = 0,
    val code: String = "",
    val name: String = "",
    val max: String = "",
    val min: String = "",
) {
    /**
     * Null while the field is blank or not yet a number.
     */
    val maxValue: Double? get() = max.toDoubleOrNull()
}
