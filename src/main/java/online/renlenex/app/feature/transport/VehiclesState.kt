package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Vehicle

/** Screen state. */
data class VehiclesState(
    val loading: Boolean = true,
    val vehicles: List<Vehicle> = emptyList(),
    /** Whether Add/Edit are offered. */
    val canManage: Boolean = false,
    val error: String? = null,
    val editor: VehicleDraft? = null, // null = editor closed
) : UiState
