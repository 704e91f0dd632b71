/*
 * Holds reusable composable lambdas that render ParentShell from previewState with a no-op
 * callback, each paired with a lambda that passes it as Surface content.
 */
package online.renlenex.app.feature.parent

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// Shared preview content for ParentShell: each shell lambda is shown inside a default Surface.
@Suppress("unused")
object ComposableSingletonsParentShellKt {

    /**
     * The empty lambda ignores whatever ParentShell reports through its second argument, so
     * rendering never changes previewState.
     */
    internal val shell: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    internal val shellSurface: @Composable () -> Unit = {
        Surface(content = shell)
    }

    /**
     * copy keeps the other previewState values and sets only its first constructor property to
     * ParentTab.INBOX, so this differs from shell in that one field.
     */
    internal val inboxShell: @Composable () -> Unit = {
        ParentShell(previewState.copy(ParentTab.INBOX), {})
    }

    internal val inboxShellSurface: @Composable () -> Unit = {
        Surface(content = inboxShell)
    }

    internal val shell2: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    internal val shellSurface2: @Composable () -> Unit = {
        Surface(content = shell2)
    }

    internal val shell3: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    internal val shellSurface3: @Composable () -> Unit = {
        Surface(content = shell3)
    }
}
