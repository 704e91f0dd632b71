/*
 * Holds two composable lambdas that each render StoreIssueContent for StoreSamples.issue in a Box
 * painted with the theme's background color, so both build the same tree.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows the sample issue on the theme background. */
internal object ComposableSingletonsStoreIssueScreenKt {
    /**
     * The background color is read from MaterialTheme when the lambda runs, so it follows the
     * enclosing theme.
     */
    internal val issuePreview: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {

            // Both trailing lambdas are empty, so the callbacks StoreIssueContent invokes do
            // nothing here.
            StoreIssueContent(
                StoreSamples.issue,
                {},
                {},
            )

        }
    }

    internal val issuePreview2: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {

            StoreIssueContent(
                StoreSamples.issue,
                {},
                {},
            )

        }
    }
}
