package online.renlenex.app.domain.model

/**
 * What decides a student's result. The rule is read from [ExamSettings.resultRule]; this object
 * names the pass/fail rules and the text shown for each.
 *
 * The constants are the stored values.
 */
object ResultRule {
    /**
     * These strings are what is stored, so renaming one strands saved settings. ALL_SUBJECTS has
     * no branch of its own below: it and any unknown value take each else.
     */
    const val ALL_SUBJECTS = "ALL_SUBJECTS"
    const val OVERALL_PERCENT = "OVERALL_PERCENT"
    const val SUBJECTS_AND_OVERALL = "SUBJECTS_AND_OVERALL"

    /** Allow a few failed subjects: up to the class's [ExamSettings.compartmentMax] read Compartment. */
    const val ALLOW_COMPARTMENT = "ALLOW_COMPARTMENT"

    /** No pass/fail at all: only marks and grades are shown. */
    const val NO_DETENTION = "NO_DETENTION"

    /**
     * A rule added here needs a branch in each when below, or it shows the every-subject text.
     */
    val ALL = listOf(ALL_SUBJECTS, OVERALL_PERCENT, SUBJECTS_AND_OVERALL, ALLOW_COMPARTMENT, NO_DETENTION)

    /** Whether a rule reads the overall percent and so needs a pass percent to mean anything. */
    fun usesOverall(rule: String): Boolean =
        rule == OVERALL_PERCENT || rule == SUBJECTS_AND_OVERALL

    /** The picker's short name for each rule. */
    fun label(rule: String): String = when (rule) {
        OVERALL_PERCENT -> "Overall % only"
        SUBJECTS_AND_OVERALL -> "Every subject and overall %"
        ALLOW_COMPARTMENT -> "Compartment allowed"
        NO_DETENTION -> "Always passes"
        else -> "Every subject"
    }

    /** The rule's name as a noun phrase, for the line that says what governs a result. */
    fun title(rule: String): String = when (rule) {
        OVERALL_PERCENT -> "Overall percentage only"
        SUBJECTS_AND_OVERALL -> "Every subject and overall %"
        ALLOW_COMPARTMENT -> "Allow some failed subjects"
        NO_DETENTION -> "No pass or fail"
        else -> "Every subject must pass"
    }

    /** One sentence on what the rule does. */
    fun explain(rule: String): String = when (rule) {
        OVERALL_PERCENT -> "Only the total counts. Single subjects aren't judged."
        SUBJECTS_AND_OVERALL -> "Pass each subject AND reach the overall %."
        ALLOW_COMPARTMENT -> "A few failed subjects read Compartment, not Fail."
        NO_DETENTION -> "Show marks and grades only — no Pass or Fail anywhere."
        else -> "Fail any one subject and the result is Fail."
    }

    /** A short line naming the rule in full, with the class's own pass percent or compartment limit. */
    fun summary(settings: ExamSettings): String = when (settings.resultRule) {
        // A null pass percent shows a dash: 33 gives "Overall 33%", null gives "Overall —%".
        OVERALL_PERCENT -> "Overall ${settings.passPercent ?: "—"}%"
        SUBJECTS_AND_OVERALL -> "Every subject and overall ${settings.passPercent ?: "—"}%"
        // Only exactly 1 takes the singular: 1 gives "Up to 1 failed subject", while 0 or 2 give
        // "subjects".
        ALLOW_COMPARTMENT -> "Up to ${settings.compartmentMax} failed ${if (settings.compartmentMax == 1) "subject" else "subjects"} → Compartment"
        NO_DETENTION -> "No pass or fail"
        else -> "Every subject must pass"
    }
}
