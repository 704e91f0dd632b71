/*
 * Immutable state for one store item screen, replaced as a whole on each change rather than
 * mutated.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreMovement

/**
 * The defaults describe the first frame before any data arrives: loading, with no error, item,
 * movements or categories.
 */
data class StoreItemState(
    val loading: Boolean = true,
    val error: String? = null,
    val item: StoreItem? = null,
    val movements: List<StoreMovement> = emptyList(),
    val categories: List<String> = emptyList(),
    val canCost: Boolean = false,
    val deleting: Boolean = false,
) : UiState
