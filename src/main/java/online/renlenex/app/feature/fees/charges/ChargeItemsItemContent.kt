/*
 * Renders one row of the charge items list, wrapping the item's row in a grouped slice and turning
 * its taps into intents sent through onIntent.
 */
package online.renlenex.app.feature.fees.charges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.ui.component.AppGroupedSlice

internal class ChargeItemsItemContent(
    private val items: List<ChargeItem>,
    private val state: ChargeItemsState,
    private val onIntent: (ChargeItemsIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, while the slice's group size comes from state.items.
        val chargeItem = items[index]
        // Each row is drawn as a slice of one grouped block, shaped by its position in the list.
        AppGroupedSlice(
            index,
            state.items.size,
            { onIntent(ChargeItemsIntent.EditClicked(chargeItem)) },
        ) {
            // Tapping the slice or the row's edit action sends the same EditClicked intent, and
            // delete sends only the item id.
            ChargeItemRow(
                chargeItem,
                { onIntent(ChargeItemsIntent.EditClicked(chargeItem)) },
                { onIntent(ChargeItemsIntent.Delete(chargeItem.id)) },
            )
        }
    }
}
