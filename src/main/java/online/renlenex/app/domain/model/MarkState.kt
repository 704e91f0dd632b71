package online.renlenex.app.domain.model

/**
 * Explicit states of a result-sheet mark cell.
 */
object MarkState {
    /** A mark was entered. */
    const val ENTERED = "ENTERED"

    /** The student was absent. */
    const val ABSENT = "ABSENT"

    /** The student is exempted. */
    const val EXEMPTED = "EXEMPTED"

    /** The subject does not apply to this student. */
    const val NOT_APPLICABLE = "NOT_APPLICABLE"

    /** True for the states that count (ENTERED and ABSENT). */
    fun counts(state: String): Boolean = state == ENTERED || state == ABSENT

    /** Human label for a state. */
    fun label(state: String): String = when (state) {
        // ENTERED has no branch of its own; it and any unknown state fall through to Marked.
        ABSENT -> "Absent"
        EXEMPTED -> "Exempted"
        NOT_APPLICABLE -> "Not applicable"
        else -> "Marked"
    }

    /** Short label for a state; empty for ENTERED and unknown states. */
    fun shortLabel(state: String): String = when (state) {
        // An unknown state gets no code either, so here it cannot be told apart from ENTERED.
        ABSENT -> "AB"
        EXEMPTED -> "EX"
        NOT_APPLICABLE -> "NA"
        else -> ""
    }
}
