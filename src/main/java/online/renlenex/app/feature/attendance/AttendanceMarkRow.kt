package online.renlenex.app.feature.attendance

/** One row of the mark sheet — a student plus their current status token. */
data class AttendanceMarkRow(
    val studentId: Long,
    val name: String,
    val rollNo: String?,
    val admissionNo: String,
    val photoUrl: String?,
    val status: String,
)
