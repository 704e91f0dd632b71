package online.renlenex.app.domain.model

/**
 * How an exam rolls up to one number, as the rule code configured on an exam.
 */
object AggregateRule {
    /** Every subject counts. */
    const val ALL = "ALL"

    /** Only the best subjects count. */
    const val BEST_N = "BEST_N"

    /** One subject always counts, plus the best of the rest. */
    const val ANCHOR_PLUS_BEST_N = "ANCHOR_PLUS_BEST_N"

    /**
     * An unknown rule is labelled as counting every subject.
     */
    fun label(rule: String): String = when (rule) {
        // Rule codes must match exactly; any other value, even a lowercase one, gets the
        // every-subject label.
        ANCHOR_PLUS_BEST_N -> "One subject always, plus the best of the rest"
        BEST_N -> "Best subjects only"
        else -> "Every subject counts"
    }
}
