package online.renlenex.app.ui.component

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppLoadingBlockKt {
    /**
     * Each lambda is an object property, created once and reused, so every caller gets the same
     * instance on each recomposition.
     */
    val lambda164298418: @Composable () -> Unit = @Composable {
        Surface { AppLoadingBlock(message = "Loading exams…") }
    }

    val lambda1175309133: @Composable () -> Unit = @Composable { AppLoadingBlock(message = "Loading exams…") }

    val lambdaMinus212801848: @Composable () -> Unit = @Composable {
        Surface { AppLoadingBlock() }
    }

    val lambdaMinus2116686365: @Composable () -> Unit = @Composable { AppLoadingBlock() }
}
