/*
 * Carries one class's entry count, plus a label built from its name and section.
 */
package online.renlenex.app.domain.model

data class DroppedEntries(
    val classId: Long,
    val className: String,
    val section: String?,
    val entries: Int,
) {
    /**
     * A null section is skipped, so className "7A" with section "B" gives "7A — B", and with no
     * section just "7A".
     */
    val displayName: String get() = listOfNotNull(className, section).joinToString(" — ")
}
