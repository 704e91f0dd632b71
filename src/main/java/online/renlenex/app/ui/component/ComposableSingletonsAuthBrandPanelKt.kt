package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAuthBrandPanelKt {
    internal val `lambda$2140812206`: @Composable () -> Unit = {
        AuthBrandPanel(modifier = Modifier.fillMaxHeight())
    }

    /**
     * Same body as the lambda above, yet a separate instance.
     */
    internal val `lambda$374427140`: @Composable () -> Unit = {
        AuthBrandPanel(modifier = Modifier.fillMaxHeight())
    }
}
