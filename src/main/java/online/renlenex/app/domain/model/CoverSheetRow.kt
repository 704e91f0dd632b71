package online.renlenex.app.domain.model

/**
 * One row of the daily cover sheet.
 */
data class CoverSheetRow(
    val position: Int,
    val label: String,
    val startTime: String,
    val className: String,
    val section: String?,
    val subjectName: String?,
    val insteadOf: String?,
    val coveredBy: String?,
    val reason: String?,
) {
    /** True when the row has neither a cover nor a reason. */
    val isOpen: Boolean get() = coveredBy == null && reason == null
    /**
     * A null section is dropped along with its separator, so "5" with section "B" shows "5 — B"
     * and without a section shows "5".
     */
    val classDisplayName: String
        get() = listOfNotNull(className, section).joinToString(" — ")
}
