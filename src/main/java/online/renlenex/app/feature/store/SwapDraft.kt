/*
 * Tracks an open swap: its purchase line and holding, a target variant that starts unset, quantity
 * from 1, and save status.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.domain.model.StoreHolding
import online.renlenex.app.domain.model.StorePurchaseLineView

data class SwapDraft(
    val line: StorePurchaseLineView,
    val holding: StoreHolding,
    val toVariantId: Long? = null,
    val qty: Int = 1,
    val saving: Boolean = false,
    val error: String? = null
)
