package online.renlenex.app.domain.model

/**
 * A parent's view of a student's transport assignment. [vehicleNo] and the
 * driver/attendant details may be null.
 */
data class ParentTransport(
    val studentId: Long,
    val routeName: String,
    val stopName: String,
    val pickupTime: String?,
    val dropTime: String?,
    val vehicleNo: String?,
    val driverName: String?,
    val driverPhone: String?,
    val attendantName: String?,
    val attendantPhone: String?,
    val skipMonths: List<Int>,
    val skippedNow: Boolean,
)
