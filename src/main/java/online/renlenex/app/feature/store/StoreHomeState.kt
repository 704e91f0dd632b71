/*
 * Holds the immutable state of the store home screen: a loading flag, an optional error, stock,
 * today's and the month's sales reports, counts, kits, the last delivery and costing flags.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StorePurchase
import online.renlenex.app.domain.model.StoreSalesReport
import online.renlenex.app.domain.model.StoreStock

/**
 * In the default state loading is true and every report is null, so a nullable count like
 * itemCount can tell an absent value apart from zero.
 */
data class StoreHomeState(
    val loading: Boolean = true,
    val error: String? = null,
    val stock: StoreStock? = null,
    val today: StoreSalesReport? = null,
    val month: StoreSalesReport? = null,
    val itemCount: Int? = null,
    val sizeCount: Int? = null,
    val kits: List<StoreKit> = emptyList(),
    val lastDelivery: StorePurchase? = null,
    val deliveriesCostMissing: Int = 0,
    val canCost: Boolean = false,
) : UiState
