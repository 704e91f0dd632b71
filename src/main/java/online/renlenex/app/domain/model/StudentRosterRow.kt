package online.renlenex.app.domain.model

/** One student in a roster: identity plus the recorded status and remark, if any. */
data class StudentRosterRow(
    val studentId: Long, val admissionNo: String, val rollNo: String?,
    val firstName: String, val lastName: String?, val photoUrl: String?,
    val status: String?,
    val remark: String?,
) { val fullName: String get() = listOfNotNull(firstName, lastName).joinToString(" ") }
