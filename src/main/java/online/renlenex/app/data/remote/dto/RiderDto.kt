package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A student with the route and stop they ride. */
@Serializable
data class RiderDto(
    val studentId: Long,
    val routeId: Long,
    val routeName: String,
    val stopId: Long,
    val stopName: String,
)
