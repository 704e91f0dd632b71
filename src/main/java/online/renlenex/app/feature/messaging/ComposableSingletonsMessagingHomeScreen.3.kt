/*
 * Renders the messaging home content as a preview over the theme background color, with the
 * segment forced to Activity. One preview shows all threads and the other turns on favorites-only
 * mode. Each passes no-op handlers for intents and thread long presses, so tapping or
 * long-pressing never changes what is shown.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Preview content for the messaging home screen in the Activity segment.
@Composable
private fun previewLambda1829528828() {
            Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
                    MessagingHomeContent(
                        state = previewState().copy(segment = MessagingSegment.Activity),
                        onIntent = remember { ::previewIntent1829528828 },
                        favoritesOnly = false,
                        onLongPressThread = remember { ::previewLong1829528828 },
                    )
                }
        }
/**
 * Ignores every intent, so the preview state never changes.
 */
private fun previewIntent1232449807(it: MessagingIntent) {

}
/**
 * Holds the favorites-only preview as a composable value that can be passed wherever a content
 * lambda is expected.
 */
private val _lambda_1232449807: @Composable () -> Unit = { previewLambda1232449807() }

// Same preview with favorites-only mode enabled.
@Composable
private fun previewLambda1232449807() {
            Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
                    MessagingHomeContent(
                        state = previewState().copy(segment = MessagingSegment.Activity),
                        onIntent = remember { ::previewIntent1232449807 },
                        favoritesOnly = true,
                        onLongPressThread = remember { ::previewLong1232449807 },
                    )
                }
        }
/**
 * Discards the long-pressed thread id.
 */
private fun previewLong1232449807(it: Long) {

}
private fun previewIntent2038011667(it: MessagingIntent) {

}
private val _lambda_2038011667: @Composable () -> Unit = { previewLambda2038011667() }

/**
 * Does nothing with the id it receives.
 */
private fun previewLong2038011667(it: Long) {

}
