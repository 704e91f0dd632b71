package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A student's transport assignment: route + stop + the fare band, plus the
 * assigned vehicle if any.
 */
@Serializable
data class StudentTransportDto(
    val studentId: Long,
    val routeId: Long,
    val routeName: String,
    val stopId: Long,
    val stopName: String,
    val pickupTime: String? = null,
    val dropTime: String? = null,
    val band: FareBandDto,
    val vehicle: VehicleDto? = null,
    val since: String = "",
)
