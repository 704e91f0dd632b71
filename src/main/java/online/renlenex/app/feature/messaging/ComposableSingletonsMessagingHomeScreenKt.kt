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
private fun lambda_1873637875_lambda_0() {
    Box(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
        // copy receives only Activity, so every other value still comes from previewState.
        val state = previewState().copy(MessagingSegment.Activity)
        MessagingHomeContent(
            state,
            remember { { it: MessagingIntent -> lambda_1995298982_lambda_0_0_0_0(it) } },
            false,
            remember { { it: Long -> lambda_1995298982_lambda_0_0_1_0(it) } },
        )
    }
}

/**
 * Ignores every intent, so interacting with this content changes nothing.
 */
private fun lambda_1995298982_lambda_0_0_0_0(it: MessagingIntent) {
}

/**
 * Holds the refreshing variant as a value of composable function type.
 */
private val lambda_1995298982: @Composable () -> Unit = { lambda_1995298982_lambda_0() }

private fun lambda_1995298982_lambda_0_0_1_0(it: Long) {
}

// Preview content: the home screen on the Activity segment inside a background box, refreshing.
@Composable
private fun lambda_1995298982_lambda_0() {
    Box(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
        val state = previewState().copy(MessagingSegment.Activity)
        MessagingHomeContent(
            state,
            remember { { it: MessagingIntent -> lambda_1995298982_lambda_0_0_0_0(it) } },
            true,
            remember { { it: Long -> lambda_1995298982_lambda_0_0_1_0(it) } },
        )
    }
}

private fun lambda_1862698385_lambda_0_0_1_0(it: MessagingIntent) {
}

private val lambda_1862698385: @Composable () -> Unit = { lambda_1873637875_lambda_0() }

/**
 * Ignores its Long argument, like the other Long handlers.
 */
private fun lambda_1862698385_lambda_0_0_2_0(it: Long) {
}
