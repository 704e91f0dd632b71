package online.renlenex.app.feature.attendance

/** One employee row being marked. */
data class StaffMarkRow(
    val employeeId: Long,
    val name: String,
    val employeeNo: String,
    val designation: String,
    val photoUrl: String?,
    val status: String,
    val checkIn: String,
    val checkOut: String,
)
