package online.renlenex.app.domain.model

/** One staff attendance mark: employee, status, check-in and check-out times and remark. */
data class StaffAttendanceMark(
    val employeeId: Long,
    val status: String,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val remark: String? = null,
)
