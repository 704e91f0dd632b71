package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.Vehicle

/**
 * Draft of the route edit dialog: route name and vehicle.
 */
data class RouteFormDraft(
    val name: String,
    val vehicleId: Long?,
    val vehicles: List<Vehicle> = emptyList(),
    val saving: Boolean = false,
    val error: String? = null
)
