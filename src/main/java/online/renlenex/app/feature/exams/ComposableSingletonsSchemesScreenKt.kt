package online.renlenex.app.feature.exams

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Each lambda is held in a val, so the same instance is reused rather than rebuilt on every call.
 */
internal object ComposableSingletonsSchemesScreenKt {
    val lambda1489659516: @Composable () -> Unit =
        @Composable {
            val state = previewSchemes()
            // Both callbacks do nothing, so actions in this body have no effect.
            SchemesBody(state, { _: Long -> }, { })
        }

    val lambda_44835465: @Composable () -> Unit =
        @Composable {
            Surface(content = lambda1489659516)
        }

    val lambda_202326659: @Composable () -> Unit =
        @Composable {
            val state = previewSchemes()
            SchemesBody(state, { _: Long -> }, { })
        }

    val lambda2008909346: @Composable () -> Unit =
        @Composable {
            Surface(content = lambda_202326659)
        }

    val lambda_1810058093: @Composable () -> Unit =
        @Composable {
            // Unlike the other bodies, this one builds its state directly instead of calling
            // previewSchemes().
            val state = SchemesState(false, "2026-27")
            SchemesBody(state, { _: Long -> }, { })
        }

    val lambda1700618872: @Composable () -> Unit =
        @Composable {
            Surface(content = lambda_1810058093)
        }
}
