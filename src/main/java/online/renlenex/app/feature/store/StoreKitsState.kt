package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreKit

/** UI state for the kit catalogue. */
data class StoreKitsState(
    val loading: Boolean = true,
    val error: String? = null,
    val kits: List<StoreKit> = emptyList(),
) : UiState
