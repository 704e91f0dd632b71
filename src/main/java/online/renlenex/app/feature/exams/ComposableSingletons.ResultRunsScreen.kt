/*
 * Keeps Compose content as lambda fields of one object, so each lambda is built once when the
 * object initializes and then reused. Each preview field hands its matching content lambda to a
 * Surface. Each content lambda builds a ResultRunsState, remembers two no-op callbacks and renders
 * ResultRunsBody.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Shared composable lambdas used by ResultRunsScreen: the cancel button label
 * and the preview bodies, each wrapped in a [Surface].
 */
@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsResultRunsScreenKt {
    /**
     * The RowScope receiver lets this label fill a button's row content slot.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * The remember calls keep the same no-op callback instances across recompositions, so
     * ResultRunsBody receives stable callbacks.
     */
    internal val runsPreviewContent: @Composable () -> Unit = {
        val state = previewRuns()
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    internal val runsPreview: @Composable () -> Unit = {
        Surface(content = runsPreviewContent)
    }

    /**
     * Builds exactly the same state and callbacks as runsPreviewContent.
     */
    internal val secondRunsPreviewContent: @Composable () -> Unit = {
        val state = previewRuns()
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    internal val secondRunsPreview: @Composable () -> Unit = {
        Surface(content = secondRunsPreviewContent)
    }

    internal val emptyPreviewContent: @Composable () -> Unit = {
        // Empty state: only the first constructor argument is given.
        val state = ResultRunsState(false)
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    /**
     * Shows how ResultRunsBody renders a state built only from the false flag.
     */
    internal val emptyPreview: @Composable () -> Unit = {
        Surface(content = emptyPreviewContent)
    }
}
