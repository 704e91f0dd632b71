/*
 * Carries employee summary fields and derives display text from names and subjects.
 */
package online.renlenex.app.domain.model

data class EmployeeSummary(
    val id: Long,
    val teacherId: Long?,
    val employeeNo: String,
    val firstName: String,
    val lastName: String?,
    val designation: String,
    val status: String,
    val phone: String?,
    val photoUrl: String?,
    val subjects: List<String>,
    val hasLogin: Boolean = false
) {
    /**
     * A null lastName is dropped, leaving no trailing space.
     */
    val fullName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
    /**
     * Empty subjects give null rather than an empty string.
     */
    val subjectsLabel: String? get() = subjects.takeIf { it.isNotEmpty() }?.joinToString(", ")
}
