/*
 * Holds three composable lambdas, each drawing one store screen's content over the theme
 * background with StoreSamples data and empty callbacks, so the screens render without live state.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Store screens filled with sample data and no-op callbacks.
internal val storeKitsPreview: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        // All four callbacks are empty lambdas, so taps and other interactions render but change
        // nothing.
        StoreKitsContent(StoreSamples.kits, {}, {}, {}, {})
    }
}

internal val storeDeliveriesPreview: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        StoreDeliveriesContent(StoreSamples.deliveries, {}, {}, {})
    }
}

internal val storeReportPreview: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        StoreReportContent(StoreSamples.report, {}, {})
    }
}
