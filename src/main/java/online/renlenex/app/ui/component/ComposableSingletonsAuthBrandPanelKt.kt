/*
 * Stores two composable lambdas that each draw AuthBrandPanel stretched to the full available
 * height; the two are identical, so either can be used as fixed panel content.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAuthBrandPanelKt {
    internal val panelPreview: @Composable () -> Unit = {
        AuthBrandPanel(modifier = Modifier.fillMaxHeight())
    }

    internal val secondPanelPreview: @Composable () -> Unit = {
        AuthBrandPanel(modifier = Modifier.fillMaxHeight())
    }
}
