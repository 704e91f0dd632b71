package online.renlenex.app.domain.model

/**
 * Report-card template keys, with a readable label and the mark columns each one prints.
 */
object CardTemplate {
    const val STANDARD = "STANDARD"
    const val CBSE_TERM = "CBSE_TERM"
    const val ICSE_MARKS = "ICSE_MARKS"
    const val STATE_FA_SA = "STATE_FA_SA"

    val ALL = listOf(STANDARD, CBSE_TERM, ICSE_MARKS, STATE_FA_SA)

    /** A human label for a template key. */
    fun label(template: String): String = when (template) {
        // Any key not matched here, STANDARD or unrecognised, gets the Standard label.
        CBSE_TERM -> "CBSE — term columns"
        ICSE_MARKS -> "ICSE — marks by group"
        STATE_FA_SA -> "State — FA / SA columns"
        else -> "Standard — one column per term"
    }

    /** The per-subject mark columns a template prints. */
    fun columns(template: String): List<String> = when (template) {
        // Unmatched keys also fall back to the Standard columns, so a mistyped key prints Term 1,
        // Term 2, Year and Grade.
        CBSE_TERM -> listOf("PT", "NB", "SEA", "Exam", "Total")
        ICSE_MARKS -> listOf("Max", "Term 1", "Term 2", "Year")
        STATE_FA_SA -> listOf("FA1", "FA2", "SA", "Total")
        else -> listOf("Term 1", "Term 2", "Year", "Grade")
    }
}
