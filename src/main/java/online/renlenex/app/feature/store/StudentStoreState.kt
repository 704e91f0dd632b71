/*
 * Holds the store screen's purchase lines, a manage flag and optional return and swap drafts;
 * loading starts true.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StorePurchaseLineView

data class StudentStoreState(
    val loading: Boolean = true,
    val lines: List<StorePurchaseLineView> = emptyList(),
    val canManage: Boolean = false,
    val returning: ReturnDraft? = null,
    val swapping: SwapDraft? = null
) : UiState
