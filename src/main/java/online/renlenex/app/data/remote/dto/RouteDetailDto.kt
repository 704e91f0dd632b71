package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Detail: stops + student count + over-capacity flag. */
@Serializable
data class RouteDetailDto(
    val id: Long,
    val name: String,
    val vehicle: VehicleDto? = null,
    val stops: List<StopDto> = emptyList(),
    val students: Int = 0,
    val overCapacity: Boolean = false,
)
