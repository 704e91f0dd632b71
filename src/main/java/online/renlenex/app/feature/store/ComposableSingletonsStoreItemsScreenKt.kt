/*
 * Holds two composable lambdas that draw StoreItemsContent on the theme background with
 * StoreSamples.items, one as given and one with loading forced on. Every callback passed is a
 * remembered no-op, so these render layout only and any tap or intent does nothing.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

object ComposableSingletonsStoreItemsScreenKt {
    internal val itemsPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            // Each callback is wrapped in remember so the same lambda instance is kept across
            // recompositions; the Long and intent arguments are ignored.
            StoreItemsContent(
                StoreSamples.items,
                remember { { _: StoreItemsIntent -> } },
                remember { { } },
                remember { { _: Long -> } },
                remember { { } },
            )
        }
    }

    internal val loadingItemsPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            // Same sample data with loading set to true, so StoreItemsContent renders its
            // loading state.
            StoreItemsContent(
                StoreSamples.items.copy(loading = true),
                remember { { _: StoreItemsIntent -> } },
                remember { { } },
                remember { { _: Long -> } },
                remember { { } },
            )
        }
    }
}
