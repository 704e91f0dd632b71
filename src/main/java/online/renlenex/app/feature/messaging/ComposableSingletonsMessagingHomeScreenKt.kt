/*
 * Renders MessagingHomeContent over the theme background with a copy of previewState set to the
 * Activity segment and no-op callbacks. The two composable bodies differ only in the boolean third
 * argument, and each is held in a private composable-lambda property.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Preview content: the home screen on the Activity segment inside a background box, not refreshing.
@Composable
private fun activityPreviewContent() {
    Box(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
        // copy receives only Activity, so every other value still comes from previewState.
        val state = previewState().copy(MessagingSegment.Activity)
        MessagingHomeContent(
            state,
            remember { { it: MessagingIntent -> ignoreIntent(it) } },
            false,
            remember { { it: Long -> ignoreDirectMessage(it) } },
        )
    }
}

/**
 * Ignores every intent, so interacting with this content changes nothing.
 */
private fun ignoreIntent(it: MessagingIntent) {
}

/**
 * Holds the refreshing variant as a value of composable function type.
 */
private val activityInlineComposePreview: @Composable () -> Unit = { activityInlineComposePreviewContent() }

private fun ignoreDirectMessage(it: Long) {
}

// Preview content: the home screen on the Activity segment inside a background box, refreshing.
@Composable
private fun activityInlineComposePreviewContent() {
    Box(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
        val state = previewState().copy(MessagingSegment.Activity)
        MessagingHomeContent(
            state,
            remember { { it: MessagingIntent -> ignoreIntent(it) } },
            true,
            remember { { it: Long -> ignoreDirectMessage(it) } },
        )
    }
}

private fun activityPreviewOnIntent(it: MessagingIntent) {
}

private val activityPreview: @Composable () -> Unit = { activityPreviewContent() }

/**
 * Ignores its Long argument, like the other Long handlers.
 */
private fun activityPreviewOnOpenDirectMessage(it: Long) {
}
