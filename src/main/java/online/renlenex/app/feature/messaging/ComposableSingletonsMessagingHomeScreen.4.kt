/*
 * Renders MessagingHomeContent for previews, drawn over the theme background, with the preview
 * state switched to the Activity segment while it is loading. Intent and avatar callbacks are
 * no-ops, so interaction changes nothing.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Preview of the home content on the Activity segment.
@Composable
private fun homeLambda2038011667() {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        // copy keeps every other previewState field and changes only the segment and the loading
        // flag. The offline banner stays hidden.
        MessagingHomeContent(
            previewState().copy(segment = MessagingSegment.Activity, activityLoading = true),
            onIntent = ::homeLambda2038011667Intent, offlineBannerVisible = false,
            onOpenAvatar = ::homeLambda2038011667Long,
        )
    }
}

/**
 * Empty handler, so intents sent from the preview have no effect.
 */
private fun homeLambda1093227031Intent(it: MessagingIntent) {
}

/**
 * Ignores the avatar id passed through onOpenAvatar.
 */
private fun homeLambda1093227031Long(it: Long) {
}

/**
 * Holds the same preview layout as a composable lambda value so that callers can invoke it.
 */
val lambda1093227031: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        MessagingHomeContent(
            previewState().copy(segment = MessagingSegment.Activity, activityLoading = true),
            onIntent = ::homeLambda1093227031Intent, offlineBannerVisible = false,
            onOpenAvatar = ::homeLambda1093227031Long,
        )
    }
}

private fun homeLambda1873637875Intent(it: MessagingIntent) {
}

private fun homeLambda1873637875Long(it: Long) {
}

/**
 * Wraps homeLambda1873637875 as a composable lambda value.
 */
val lambda1873637875: @Composable () -> Unit = {
    homeLambda1873637875()
}
