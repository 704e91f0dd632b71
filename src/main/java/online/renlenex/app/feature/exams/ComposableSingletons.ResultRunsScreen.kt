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
     * The RowScope receiver lets this fill a button's content slot.
     */
    internal val `lambda$91457648`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * No-op callbacks are remembered so the same lambda instances reach ResultRunsBody on every
     * recomposition, and taps or dismissal do nothing here.
     */
    internal val `lambda$626350774`: @Composable () -> Unit = {
        val state = previewRuns()
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    /**
     * Surface gives the body the theme's surface background and content colour, as it would have
     * on screen.
     */
    internal val `lambda$2083154289`: @Composable () -> Unit = {
        Surface(content = `lambda$626350774`)
    }

    internal val `lambda$2087340055`: @Composable () -> Unit = {
        val state = previewRuns()
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    internal val `lambda$-303742724`: @Composable () -> Unit = {
        Surface(content = `lambda$2087340055`)
    }

    internal val `lambda$-105782911`: @Composable () -> Unit = {
        // Empty state: only the first constructor argument is given.
        val state = ResultRunsState(false)
        val onItemClick = remember<(Long) -> Unit> { { } }
        val onDismiss = remember<() -> Unit> { { } }
        ResultRunsBody(state, onItemClick, onDismiss)
    }

    internal val `lambda$-1024471130`: @Composable () -> Unit = {
        Surface(content = `lambda$-105782911`)
    }
}
