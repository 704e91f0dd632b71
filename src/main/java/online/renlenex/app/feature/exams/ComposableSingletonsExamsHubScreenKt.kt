/*
 * Supplies two composable lambdas that render ExamsHubContent with previewHub over the current
 * theme's background color. All callbacks ignore their input. The lambdas share only previewHub
 * and MaterialTheme, and they need no call order.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Preview content: the hub filled with sample data and no-op callbacks.
internal object ComposableSingletonsExamsHubScreenKt {
    /**
     * As an object property, the lambda is created once and reused on every read.
     */
    val hubPreview: @Composable () -> Unit =
        {
            Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
                // Arguments are positional, so their order must match the parameters of
                // ExamsHubContent: an ExamsHubIntent callback, a Long callback, then four
                // callbacks with no arguments.
                ExamsHubContent(
                    previewHub,
                    { _: ExamsHubIntent -> },
                    { _: Long -> },
                    {},
                    {},
                    {},
                    {},
                )
            }
        }

    /**
     * Same content as hubPreview, so both render identically.
     */
    val secondHubPreview: @Composable () -> Unit =
        {
            Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
                // The enclosing Box paints MaterialTheme's background color, which is read when
                // this lambda composes.
                ExamsHubContent(
                    previewHub,
                    { _: ExamsHubIntent -> },
                    { _: Long -> },
                    {},
                    {},
                    {},
                    {},
                )
            }
        }
}
