package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A route with its optional vehicle number and its stops. */
@Serializable
data class ClassRouteDto(
    val routeId: Long,
    val routeName: String,
    val vehicleNo: String? = null,
    val stops: List<ClassStopDto> = emptyList(),
)
