/*
 * Serializable route summary; a missing vehicle, counts or capacity flag decodes to its default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RouteSummaryDto(
    val id: Long,
    val name: String,
    val vehicle: VehicleDto? = null,
    val stops: Int = 0,
    val students: Int = 0,
    val overCapacity: Boolean = false
)
