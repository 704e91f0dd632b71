/*
 * Holds one staff member's roster entry with attendance status, check-in and check-out values, and
 * derives a display name.
 */
package online.renlenex.app.domain.model

/**
 * One row of the staff attendance roster.
 */
data class StaffRosterRow(
    val employeeId: Long,
    val employeeNo: String,
    val designation: String,
    val firstName: String,
    val lastName: String?,
    val photoUrl: String?,
    val status: String?,
    val checkIn: String?,
    val checkOut: String?,
    val remark: String?,
) {
    /**
     * Only a null last name is dropped; a blank one is still joined, so ("Ana", "") gives "Ana ".
     */
    val fullName: String get() = listOfNotNull(firstName, lastName)
        .joinToString(" ")
}
