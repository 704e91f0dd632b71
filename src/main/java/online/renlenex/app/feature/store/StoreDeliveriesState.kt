package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StorePurchase

/**
 * Store Deliveries screen state. `costing` is the delivery whose costing panel is open.
 */
data class StoreDeliveriesState(
    val loading: Boolean = true,
    val error: String? = null,
    val purchases: List<StorePurchase> = emptyList(),
    val canCost: Boolean = false,
    val costing: StorePurchase? = null, // open costing panel
    val costs: Map<Long, String> = emptyMap(), // lineId -> cost input
    val saving: Boolean = false,
    val costError: String? = null,
) : UiState
