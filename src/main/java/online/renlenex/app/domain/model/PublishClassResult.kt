/*
 * Holds one class's publish outcome: counts, an amount kept as text, and per-head and per-service
 * lists that default to empty.
 */
package online.renlenex.app.domain.model

data class PublishClassResult(
    val classId: Long,
    val className: String,
    val section: String?,
    val eligibleStudents: Int,
    val invoices: Int,
    val skipped: Int,
    val amount: String,
    val noHeads: Boolean,
    val heads: List<PublishHeadResult> = emptyList(),
    val services: List<PublishServiceResult> = emptyList(),
) {
    /**
     * A null or blank section yields the bare class name, so "Five" with section "A" gives "Five
     * (A)".
     */
    val displayName: String
        get() = if (section.isNullOrBlank()) className else "$className ($section)"
}
