package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A vehicle, incl. the routes it serves. */
@Serializable
data class VehicleDto(
    val id: Long,
    val registrationNo: String,
    val kind: String = "BUS",
    val seats: Int? = null,
    val driverName: String? = null,
    val driverPhone: String? = null,
    val attendantName: String? = null,
    val attendantPhone: String? = null,
    val routes: List<String> = emptyList(),
)
