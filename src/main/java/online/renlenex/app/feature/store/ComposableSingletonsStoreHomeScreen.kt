/*
 * Holds three composable lambdas kept as top-level values. Two render StoreHomeContent with the
 * fixed StoreSamples.home state inside a Box painted with the theme background. Their handlers do
 * nothing, so the screen draws but no tap has any effect. The third draws an amber-tinted AppTag
 * reading "Cost to add". Its colors come from the theme's extended palette.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppTag

/**
 * StoreHomeContent gets no modifier, so the background comes from the surrounding Box, and
 * TopStart pins the content to the upper-left corner.
 */
internal val storeHomePreviewContent: @Composable () -> Unit = {
    Box(
        modifier = Modifier.background(color = MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        val data = StoreSamples.home
        // Each handler is wrapped in remember, so the same lambda instance survives recomposition
        // and StoreHomeContent receives unchanged parameters between passes.
        val callback =
            remember {
                {}
            }
        val callback1 =
            remember {
                {}
            }
        val callback2 =
            remember {
                {}
            }
        // onOpenItem is the only handler with a parameter, a Long id, which this handler ignores.
        val callback3 =
            remember {
                { id: Long ->
                }
            }
        val callback4 =
            remember {
                {}
            }
        val callback5 =
            remember {
                {}
            }
        val callback6 =
            remember {
                {}
            }
        val callback7 =
            remember {
                {}
            }
        StoreHomeContent(
            state = data,
            onRetry = callback,
            onReceive = callback1,
            onOpenItems = callback2,
            onOpenItem = callback3,
            onOpenKits = callback4,
            onOpenDeliveries = callback5,
            onOpenReport = callback6,
            onIssueKit = callback7,
        )
    }
}

/**
 * Builds the same tree as storeHomePreviewContent, with the same sample state and the same no-op
 * handlers.
 */
internal val storeHomeSecondPreviewContent: @Composable () -> Unit = {
    Box(
        modifier = Modifier.background(color = MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        val data = StoreSamples.home
        val callback =
            remember {
                {}
            }
        val callback1 =
            remember {
                {}
            }
        val callback2 =
            remember {
                {}
            }
        val callback3 =
            remember {
                { id: Long ->
                }
            }
        val callback4 =
            remember {
                {}
            }
        val callback5 =
            remember {
                {}
            }
        val callback6 =
            remember {
                {}
            }
        val callback7 =
            remember {
                {}
            }
        StoreHomeContent(
            state = data,
            onRetry = callback,
            onReceive = callback1,
            onOpenItems = callback2,
            onOpenItem = callback3,
            onOpenKits = callback4,
            onOpenDeliveries = callback5,
            onOpenReport = callback6,
            onIssueKit = callback7,
        )
    }
}

/**
 * Both colors come from the amber tint, so the container and its text stay a matched pair; unlike
 * the other two lambdas, there is no Box or background here.
 */
internal val costToAddTagContent: @Composable () -> Unit = {
    val extendedColors = MaterialTheme.extendedColors
    AppTag(
        text = "Cost to add",
        container = extendedColors.tints.amber.colorContainer,
        content = extendedColors.tints.amber.onColorContainer,
    )
}
