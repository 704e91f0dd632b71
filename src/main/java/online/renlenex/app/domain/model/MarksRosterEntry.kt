package online.renlenex.app.domain.model

/**
 * One student's row in the exam marks grid.
 *
 * @property marks the student's mark cells.
 * @property photoUrl the student's photo URL, or null.
 */
data class MarksRosterEntry(
    val studentId: Long,
    val admissionNo: String,
    val rollNo: String? = null,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val marks: List<StudentMark> = emptyList(),
) {
    /**
     * A null or blank last name is dropped, leaving no trailing space: firstName "A", lastName " "
     * gives "A".
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName?.takeIf { it.isNotBlank() }).joinToString(" ")
}
