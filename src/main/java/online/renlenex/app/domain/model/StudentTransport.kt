/*
 * Links one student to a transport route, stop, fare band and optional vehicle.
 */
package online.renlenex.app.domain.model

data class StudentTransport(
    val studentId: Long,
    val routeId: Long,
    val routeName: String,
    val stopId: Long,
    val stopName: String,
    val pickupTime: String?,
    val dropTime: String?,
    val band: FareBand,
    val vehicle: Vehicle?,
    val since: String
)
