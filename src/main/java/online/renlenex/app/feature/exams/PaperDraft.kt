package online.renlenex.app.feature.exams

/**
 * One paper as the builder edits it — everything to type arrives as a `String`, because a
 * field mid-keystroke is not yet a number (`'4'` then `'40'` then `''`), and an `Int` would
 * have to invent a value for the blank.
 */
data class PaperDraft(
    val subjectId: Long,
    val name: String,
    val max: String = "100",
    val pass: String = "33",
    val schemeId: Long? = null,
    val gradedOnly: Boolean = false,
    val components: List<ComponentDraft> = emptyList(),
    val expanded: Boolean = false,
    val examDate: String? = null,
) {
    val isValid: Boolean get() = !maxProblem && !passProblem

    /**
     * A blank or non-numeric total counts as a problem, the same as zero or below.
     */
    val maxProblem: Boolean get() = (max.toDoubleOrNull() ?: 0.0) <= 0.0

    val passProblem: Boolean get() {
        // A blank pass mark is always a problem.
        val pass = pass.toDoubleOrNull() ?: return true
        // An unreadable total leaves the pass mark unflagged, since maxProblem already reports it.
        val max = max.toDoubleOrNull() ?: return false

        return pass > max
    }

    /**
     * Blank or non-numeric parts add nothing to the total.
     */
    val partsTotal: Double
        get() = components.sumOf { part -> part.max.toDoubleOrNull() ?: 0.0 }

    /** Why the parts don't add up to the paper's total, or null when they do. */
    val splitProblem: String?
        get() {
            if (components.isEmpty()) return null
            // Missing part marks are reported before the sums are compared.
            if (components.any { part -> (part.max.toDoubleOrNull() ?: 0.0) <= 0.0 }) return "Every part needs a mark"
            // An unreadable paper total gives no split message, since maxProblem reports it.
            val paper = max.toDoubleOrNull() ?: return null
            val sum = partsTotal

            if (sum == paper) return null

            // For example, parts 70 + 40 on a paper of 100 give "110 — 10 over the paper's 100".
            val gap = sum - paper
            return if (gap > 0) "${sum.trimNumber()} — ${gap.trimNumber()} over the paper's ${paper.trimNumber()}"
            else "${sum.trimNumber()} — ${(-gap).trimNumber()} short of the paper's ${paper.trimNumber()}"
        }

    /**
     * Replaces the parts with [parts] and the total with [total], and expands the paper.
     * No-op for a graded-only paper.
     */
    fun withPattern(parts: List<ComponentDraft>, total: String): PaperDraft {
        if (gradedOnly) return this
        return copy(components = parts, max = total, expanded = true)
    }

    /** `70 + 30 = 100`, with `?` standing in for a blank part. */
    val partsSum: String
        get() = components.joinToString(" + ") { part -> part.max.ifBlank { "?" } } +
            " = ${partsTotal.trimNumber()}"
}
