/*
 * Keeps composable lambdas as fields of one object, so each is built once; three body lambdas pass
 * a SchemesState to SchemesBody, and three others wrap one body in a Material 3 Surface.
 */
package online.renlenex.app.feature.exams

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSchemesScreenKt {
    val schemesBody: @Composable () -> Unit =
        @Composable {
            val state = previewSchemes()
            // Both callbacks ignore their input, so taps here change nothing.
            SchemesBody(state, { _: Long -> }, { })
        }

    val schemesPreview: @Composable () -> Unit =
        @Composable {
            Surface(content = schemesBody)
        }

    val secondSchemesBody: @Composable () -> Unit =
        @Composable {
            val state = previewSchemes()
            SchemesBody(state, { _: Long -> }, { })
        }

    val secondSchemesPreview: @Composable () -> Unit =
        @Composable {
            Surface(content = secondSchemesBody)
        }

    val emptySchemesBody: @Composable () -> Unit =
        @Composable {
            // Built directly, not from previewSchemes, with false and a fixed string.
            val state = SchemesState(false, "2026-27")
            SchemesBody(state, { _: Long -> }, { })
        }

    val emptySchemesPreview: @Composable () -> Unit =
        @Composable {
            Surface(content = emptySchemesBody)
        }
}
