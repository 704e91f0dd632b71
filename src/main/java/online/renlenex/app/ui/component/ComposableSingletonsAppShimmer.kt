/*
 * Keeps composable lambdas as fields of a singleton object, so each lambda is built once and
 * shared by every caller. Two fields only render Specimen. The third stacks shimmer placeholders
 * on the theme background: a circle, a text-styled placeholder, a modifier-based bar and a
 * fixed-size block.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Compose-compiler-generated stable-lambda holders for the composables in AppShimmer.kt. */
object ComposableSingletonsAppShimmerKt {
    internal val specimenPreview: @Composable () -> Unit = @Composable {
        Specimen()
    }
    internal val secondSpecimenPreview: @Composable () -> Unit = @Composable {
        Specimen()
    }
    internal val shimmerSamples: @Composable () -> Unit = @Composable {
        // Children are spaced 12dp apart by the arrangement, so none of them needs its own
        // margins.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AppShimmerCircle(size = 40.dp)
            AppShimmerText("1,248", MaterialTheme.typography.headlineSmall)
            // The empty Box takes its size only from fillMaxWidth and height(14.dp); shimmer()
            // comes after both, so it covers the whole full-width bar.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(14.dp)
                    .shimmer()
            )
            // Same 14dp height as the bar above, but a fixed 120dp width instead of the full row.
            AppShimmerBlock(
                width = 120.dp,
                height = 14.dp,
            )
        }
    }
}
