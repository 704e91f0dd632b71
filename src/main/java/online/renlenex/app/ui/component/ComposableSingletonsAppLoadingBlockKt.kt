/*
 * Stores four fixed composable lambdas that draw AppLoadingBlock, either with the "Loading exams…"
 * message or with its default arguments, and either bare or wrapped in a Material3 Surface.
 */
package online.renlenex.app.ui.component

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppLoadingBlockKt {
    val loadingExamsOnSurface: @Composable () -> Unit = @Composable {
        // Surface paints the theme's surface color behind the block, which loadingExamsBlock
        // leaves out.
        Surface { AppLoadingBlock(message = "Loading exams…") }
    }

    val loadingExamsBlock: @Composable () -> Unit = @Composable { AppLoadingBlock(message = "Loading exams…") }

    val plainLoadingOnSurface: @Composable () -> Unit = @Composable {
        Surface { AppLoadingBlock() }
    }

    val plainLoadingBlock: @Composable () -> Unit = @Composable { AppLoadingBlock() }
}
