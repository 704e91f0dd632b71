/*
 * Request body for saving a route by name; the vehicle and campus ids are optional and default to
 * null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveRouteRequestDto(
    val name: String,
    val vehicleId: Long? = null,
    val campusId: Long? = null
)
