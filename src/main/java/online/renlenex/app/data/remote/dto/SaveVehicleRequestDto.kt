package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for saving a vehicle.
 *
 * All contact / identification fields are optional.
 */
@Serializable
data class SaveVehicleRequestDto(
    val registrationNo: String,
    val kind: String,
    /** Seat capacity of the vehicle. */
    val seats: Int? = null,
    val driverName: String? = null,
    val driverPhone: String? = null,
    val attendantName: String? = null,
    val attendantPhone: String? = null,
    /** Campus to which this vehicle is assigned. */
    val campusId: Long? = null,
)
