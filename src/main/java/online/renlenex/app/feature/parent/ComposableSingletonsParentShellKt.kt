package online.renlenex.app.feature.parent

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// Shared preview content for ParentShell: each shell lambda is shown inside a default Surface.
@Suppress("unused")
object ComposableSingletonsParentShellKt {

    /**
     * The empty lambda passed to ParentShell does nothing.
     */
    internal val `lambda$-621502452`: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    /**
     * Surface supplies the theme's default background and content colour behind the shell.
     */
    internal val `lambda$870417201`: @Composable () -> Unit = {
        Surface(content = `lambda$-621502452`)
    }

    /**
     * copy replaces only its first parameter with INBOX, so this variant differs from previewState
     * in that one field.
     */
    internal val `lambda$-211372510`: @Composable () -> Unit = {
        ParentShell(previewState.copy(ParentTab.INBOX), {})
    }

    internal val `lambda$1999863495`: @Composable () -> Unit = {
        Surface(content = `lambda$-211372510`)
    }

    internal val `lambda$1659787539`: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    internal val `lambda$-1049743474`: @Composable () -> Unit = {
        Surface(content = `lambda$1659787539`)
    }

    internal val `lambda$1646927552`: @Composable () -> Unit = {
        ParentShell(previewState, {})
    }

    internal val `lambda$932462523`: @Composable () -> Unit = {
        Surface(content = `lambda$1646927552`)
    }
}
