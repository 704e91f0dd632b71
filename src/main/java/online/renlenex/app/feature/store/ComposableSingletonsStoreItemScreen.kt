/*
 * Holds ready-made composable lambdas for a store item screen: the Remove and Keep it button
 * labels, the removal dialog's body text, and two previews that draw StoreItemContent over the
 * theme background.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsStoreItemScreen {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so these labels can be
     * passed straight in as button content.
     */
    val removeText: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }

    val keepItText: @Composable RowScope.() -> Unit = {
        Text("Keep it")
    }

    /**
     * Only displays the stock rule to the user; nothing here blocks removal.
     */
    val removeDialogText: @Composable () -> Unit = {
        Text("It leaves the store and the counter. Past sales and the stock register keep it. An item that still has stock can't be removed — count it to 0 first, or switch it off instead.")
    }

    val costingItemPreview: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
            // Forces canCost = true on a copy, leaving the shared sample unchanged for the preview
            // below.
            StoreItemContent(StoreSamples.item.copy(canCost = true), {}, {}, {}, {}, {}, {})
        }
    }

    val itemPreview: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
            // Uses the shared sample unchanged, so canCost keeps the sample's own value, and the
            // six empty lambdas make every callback a no-op.
            StoreItemContent(StoreSamples.item, {}, {}, {}, {}, {}, {})
        }
    }
}
