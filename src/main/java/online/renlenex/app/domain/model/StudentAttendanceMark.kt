package online.renlenex.app.domain.model

/** Attendance mark for one student, with an optional [remark]. */
data class StudentAttendanceMark(
    val studentId: Long,
    val status: String,
    val remark: String? = null,
)
