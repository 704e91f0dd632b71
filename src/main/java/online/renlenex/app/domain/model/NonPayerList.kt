package online.renlenex.app.domain.model

/** Students with an outstanding due for a month. */
data class NonPayerList(
    val month: String = "",
    val total: Long = 0,
    val totalDue: String = "0.00",
    val withPhone: Long = 0,
    val students: List<NonPayer> = emptyList(),
    /** True when the list was narrowed to the staff member's own classes. */
    val scopedToOwnClasses: Boolean = false,
    /** Per-class breakdown. */
    val byClass: List<NonPayerClass> = emptyList(),
) {
    /**
     * Checks the student rows, not total, so a list with a nonzero total but no rows still counts
     * as empty.
     */
    val isEmpty: Boolean get() = students.isEmpty()
    /**
     * Clamped at zero: total 5 with withPhone 7 gives 0, not -2.
     */
    val withoutPhone: Long get() = (total - withPhone).coerceAtLeast(0)
}
