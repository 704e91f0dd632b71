package online.renlenex.app.domain.model

data class AbsentStudentRow(
    val studentId: Long,
    val admissionNo: String,
    val rollNo: String?,
    val firstName: String,
    val lastName: String?,
    val photoUrl: String?,
    val classId: Long,
    val className: String,
    val section: String?,
    val status: String,
    val remark: String?
) {
    /**
     * A null or blank last name is dropped, so no trailing space appears; the first name is always
     * kept.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName?.takeIf { it.isNotBlank() }).joinToString(" ")

    /** The class group this row sits under: "Class 7 · A". Section is omitted when it is
     *  null or blank. */
    val classLabel: String
        get() = className + (section?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
}
