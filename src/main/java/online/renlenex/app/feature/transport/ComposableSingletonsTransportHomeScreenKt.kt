/*
 * Holds ready-made composable lambdas for the transport home screen. Four of them build a sample
 * home state, passing true to sampleHomeState in one case, and render TransportHomeContent with
 * no-op callbacks. Each callback sits in remember, so the same instance is kept across
 * recompositions. The last lambda draws a loading placeholder instead of real content.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.shimmer

/**
 * Keeping the lambdas as vals on a single object means each one is created once and shared by
 * every caller. No setup or call order is needed before using them.
 */
internal object ComposableSingletonsTransportHomeScreenKt {
    // Start of the lambda stored in the homePreview property.
    internal val homePreview: @Composable () -> Unit = {
        val state = sampleHomeState()
        val dim = remember { { _: Long -> } }
        val back = remember { { } }
        val onBack = remember { { } }
        val intent = remember { { _: TransportHomeIntent -> } }
        TransportHomeContent(state, dim, back, onBack, intent)
    }

    // Start of the lambda stored in the homePreview2 property.
    internal val homePreview2: @Composable () -> Unit = {
        val state = sampleHomeState()
        val dim = remember { { _: Long -> } }
        val back = remember { { } }
        val onBack = remember { { } }
        val intent = remember { { _: TransportHomeIntent -> } }
        TransportHomeContent(state, dim, back, onBack, intent)
    }

    // Start of the lambda stored in the emptyHomePreview property.
    internal val emptyHomePreview: @Composable () -> Unit = {
        val state = sampleHomeState(true)
        val dim = remember { { _: Long -> } }
        val back = remember { { } }
        val onBack = remember { { } }
        val intent = remember { { _: TransportHomeIntent -> } }
        TransportHomeContent(state, dim, back, onBack, intent)
    }

    // Start of the lambda stored in the homePreview3 property.
    internal val homePreview3: @Composable () -> Unit = {
        val state = sampleHomeState()
        val dim = remember { { _: Long -> } }
        val back = remember { { } }
        val onBack = remember { { } }
        val intent = remember { { _: TransportHomeIntent -> } }
        TransportHomeContent(state, dim, back, onBack, intent)
    }

    // Start of the lambda stored in the loadingPlaceholder property.
    internal val loadingPlaceholder: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Three placeholder cards with 12 dp gaps take 3 × 96 + 2 × 12 = 312 dp of height in
            // total.
            repeat(3) {
                // Each card fills the column's width and is 96 dp tall. It gets the shimmer
                // modifier with an 18 dp rounded shape.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(96.dp)
                        .shimmer(RoundedCornerShape(18.dp))
                )
            }
        }
    }
}
