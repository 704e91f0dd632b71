/*
 * Holds three composable lambdas that each draw FirstRunContent from previewStatus sample data.
 * They differ only in the counts given, the wide flag and canUpload. Each passes a new
 * FirstRunActions and an empty dismiss handler, and none shares state.
 */
package online.renlenex.app.feature.onboarding

import androidx.compose.runtime.Composable

object ComposableSingletonsFirstRunScreen {

    internal val teachersOnlyPreview: @Composable () -> Unit = {
        val state = previewStatus(teachers = 14)
        FirstRunContent(
            status = state,
            wide = false,
            canUpload = false,
            actions = FirstRunActions(),
            onDismiss = {},
        )
    }

    /**
     * This is the only variant with wide layout, uploading allowed and a class count.
     */
    internal val wideUploadPreview: @Composable () -> Unit = {
        val state = previewStatus(teachers = 14, classes = 12)
        FirstRunContent(
            status = state,
            wide = true,
            canUpload = true,
            actions = FirstRunActions(),
            onDismiss = {},
        )
    }

    /**
     * Every count comes from previewStatus defaults.
     */
    internal val defaultStatusPreview: @Composable () -> Unit = {
        val state = previewStatus()
        FirstRunContent(
            status = state,
            wide = false,
            canUpload = false,
            actions = FirstRunActions(),
            onDismiss = {},
        )
    }
}
