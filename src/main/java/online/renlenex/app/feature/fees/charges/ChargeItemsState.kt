package online.renlenex.app.feature.fees.charges

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ChargeItem

/**
 * State of the charge items screen.
 *
 * @property form the editor form, `null` when no editor is shown.
 */
data class ChargeItemsState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val items: List<ChargeItem> = emptyList(),
    val form: ChargeItemForm? = null,
) : UiState
