/*
 * Holds composable lambdas for the collections screen. Four previews render CollectionsContent
 * from sampleCollectionsState() with no-op callbacks, and two blocks lay out shimmer placeholders
 * for a price summary and a list of collection rows.
 */
package online.renlenex.app.feature.fees.collections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CollectionReport
import online.renlenex.app.ui.component.AppShimmerText
import online.renlenex.app.ui.component.shimmer

/**
 * Holder for the collections screen's shimmer placeholders and preview bodies.
 */
internal object ComposableSingletons {

    internal val preview1: @Composable () -> Unit = @Composable {
        // Passes the sample state, three empty lambdas for the callbacks, and a SnackbarHostState
        // kept by remember so the same instance is reused on recomposition.
        CollectionsContent(
            sampleCollectionsState(),
            {},
            {},
            {},
            remember { SnackbarHostState() },
        )
    }

    internal val preview2: @Composable () -> Unit = @Composable {
        CollectionsContent(
            sampleCollectionsState(),
            {},
            {},
            {},
            remember { SnackbarHostState() },
        )
    }

    // Empty report for today's range.
    internal val preview3: @Composable () -> Unit = @Composable {
        // copy keeps every other sample field and overrides only the range and the report, here a
        // zero total of "0.00" with a count of 0L.
        CollectionsContent(
            sampleCollectionsState().copy(
                range = CollectionRange.TODAY,
                report = CollectionReport("0.00", 0L),
            ),
            {},
            {},
            {},
            remember { SnackbarHostState() },
        )
    }

    internal val preview4: @Composable () -> Unit = @Composable {
        // Uses the same arguments as preview1 and preview2, so all three render the same state.
        CollectionsContent(
            sampleCollectionsState(),
            {},
            {},
            {},
            remember { SnackbarHostState() },
        )
    }

    internal val priceSummary: @Composable () -> Unit = @Composable {
        // spacedBy(10.dp) puts 10dp between each pair of the three children, 20dp in total.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AppShimmerText("₹1,26,000", MaterialTheme.typography.headlineMedium)
            // The bar is 10dp tall with a 5dp corner radius, half its height, so both ends are
            // fully rounded.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .shimmer(RoundedCornerShape(5.dp)))
            AppShimmerText("Cash ₹82k · UPI ₹44k", MaterialTheme.typography.bodySmall)
        }
    }

    internal val collectionRows: @Composable () -> Unit = @Composable {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Three identical rows at 10dp spacing give three row heights plus 20dp of gaps.
            repeat(3) {
                AppShimmerText(
                    "Meera Kapoor · RC-5-00020 · ₹3,800",
                    MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
