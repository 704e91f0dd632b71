/*
 * Holds a staff member's own profile fields plus its list of classes, and derives a display name
 * from the first and last names.
 */
package online.renlenex.app.domain.model

/**
 * Own-record staff profile together with its class list.
 */
data class StaffProfile(
    val employeeId: Long,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String?,
    val firstName: String,
    val lastName: String?,
    val photoUrl: String?,
    val email: String?,
    val phone: String?,
    val subjects: List<String>,
    val classes: List<StaffProfileClass>,
) {
    /**
     * A null or blank last name is dropped, so ("Ana", " ") gives "Ana".
     */
    val fullName: String get() = listOfNotNull(firstName, lastName.takeIf { !it.isNullOrBlank() })
        .joinToString(" ")
}
