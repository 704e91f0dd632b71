package online.renlenex.app.domain.model

/**
 * A bus / van / other vehicle on campus. [kind] is one of the [VehicleKind] values.
 */
data class Vehicle(
    val id: Long,
    val registrationNo: String,
    val kind: VehicleKind,
    val seats: Int?,
    val driverName: String?,
    val driverPhone: String?,
    val attendantName: String?,
    val attendantPhone: String?,
    val routes: List<String>,
) {
    /**
     * Only a null seat count is dropped, since the driver falls back to text; e.g. "Bus · 40 seats
     * · no driver yet".
     */
    val summary: String
        get() = listOfNotNull(kind.label, seats?.let { "$it seats" }, driverName ?: "no driver yet")
            .joinToString(" · ")
}
