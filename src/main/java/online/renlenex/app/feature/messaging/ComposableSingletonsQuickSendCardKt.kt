/*
 * Holds composable lambdas as fields of one object, so each lambda is created once and reused
 * wherever it is referenced. The two RowScope lambdas only emit a fixed button label. The other
 * four lay out QuickSendCardContent inside a Column drawn on the theme background with 16 dp
 * padding. They take their state from previewQuickSendState and ignore every intent and setup
 * request.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas for QuickSendCard.kt: the text button labels
 * and the preview content.
 */
object ComposableSingletonsQuickSendCardKt {
    // Label of the "Queue" text button.
    internal val queueButtonText: @Composable RowScope.() -> Unit = {
        Text("Queue")
    }

    // Label of the "Cancel" text button.
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Background is applied before padding, so the theme color also fills the 16 dp margin around
     * the card.
     */
    internal val cardPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colorScheme.background)
                .padding(16.dp)
        ) {
            // The callbacks discard every QuickSendIntent and setup request, so taps in this
            // preview change nothing.
            QuickSendCardContent(
                state = previewQuickSendState(),
                onIntent = { it: QuickSendIntent -> },
                onOpenSetup = { }
            )
        }
    }

    internal val cannotSendPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colorScheme.background)
                .padding(16.dp)
        ) {
            // This differs from cardPreview only in passing false to previewQuickSendState; the
            // layout and the no-op callbacks are the same.
            QuickSendCardContent(
                state = previewQuickSendState(false),
                onIntent = { it: QuickSendIntent -> },
                onOpenSetup = { }
            )
        }
    }

    /**
     * Builds the same tree as cardPreview, with the same state call and the same no-op callbacks.
     */
    internal val secondCardPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colorScheme.background)
                .padding(16.dp)
        ) {
            QuickSendCardContent(
                state = previewQuickSendState(),
                onIntent = { it: QuickSendIntent -> },
                onOpenSetup = { }
            )
        }
    }

    /**
     * This also matches cardPreview step for step.
     */
    internal val thirdCardPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colorScheme.background)
                .padding(16.dp)
        ) {
            QuickSendCardContent(
                state = previewQuickSendState(),
                onIntent = { it: QuickSendIntent -> },
                onOpenSetup = { }
            )
        }
    }
}
