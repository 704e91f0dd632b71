package online.renlenex.app.domain.model

/**
 * One entry of StaffProfile.classes; label is recomputed on each read from name and section.
 */
data class StaffProfileClass(
    val classId: Long,
    val name: String,
    val section: String?,
    val studentCount: Long,
) {
    /**
     * "10 A" style display — section is appended when present.
     * A blank/null section renders as the bare class name.
     */
    val label: String get() = listOfNotNull(name, section.takeIf { !it.isNullOrBlank() }).joinToString(" ")
}
