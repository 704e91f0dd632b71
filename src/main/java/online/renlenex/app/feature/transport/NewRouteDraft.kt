package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.Vehicle

/** State of the form for adding a new route. */
data class NewRouteDraft(val name: String = "", val vehicleId: Long? = null, val vehicles: List<Vehicle> = emptyList(), val saving: Boolean = false, val error: String? = null)
