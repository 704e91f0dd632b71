package online.renlenex.app.domain.model

/**
 * How two attempts at one subject combine into one mark.
 */
object ReplacementRule {
    /**
     * Rules are plain strings, so label and note match them exactly, letter case included.
     */
    const val CAP_AT_PASS = "CAP_AT_PASS"
    const val BETTER_OF_TWO = "BETTER_OF_TWO"
    const val REPLACE = "REPLACE"

    val all = listOf(CAP_AT_PASS, BETTER_OF_TWO, REPLACE)

    /**
     * A null or any other string gives a dash rather than failing.
     */
    fun label(rule: String?): String = when (rule) {
        CAP_AT_PASS -> "Capped at the pass mark"
        BETTER_OF_TWO -> "Better of the two attempts"
        REPLACE -> "The re-sit mark as scored"
        else -> "—"
    }

    /**
     * The rule, in the school's own terms. [passMarks], when given, is shown in
     * brackets after the cap.
     */
    fun note(rule: String?, passMarks: String?): String = when (rule) {
        // A null passMarks drops the brackets, giving "Capped at the pass mark. The original
        // mark…".
        CAP_AT_PASS -> "Capped at the pass mark" + (passMarks?.let { " ($it)" } ?: "") +
            ". The original mark is never lowered by a re-sit."
        BETTER_OF_TWO -> "Whichever attempt was better counts. The original mark is never lowered."
        REPLACE -> "The re-sit mark counts as scored, once it clears the pass mark."
        else -> ""
    }
}
