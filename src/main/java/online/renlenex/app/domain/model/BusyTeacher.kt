package online.renlenex.app.domain.model

/**
 * A teacher together with the class they belong to.
 */
data class BusyTeacher(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val designation: String,
    val classId: Long,
    val className: String,
    val section: String?,
) {
    /** Class name and, if present, section, joined by an em dash. */
    val classDisplayName: String
        get() = listOfNotNull(className, section).joinToString(" — ")
}
