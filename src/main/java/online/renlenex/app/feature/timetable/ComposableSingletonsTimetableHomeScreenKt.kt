/*
 * Holds four stored composable lambdas, each of which draws TimetableHomeContent from a sample
 * state with handlers that do nothing, so the home screen can be rendered without any live data
 * source. Each lambda builds its state again on every composition, then passes it with five no-op
 * callbacks in the order the content function declares them.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsTimetableHomeScreenKt {
    internal val homePreview: @Composable () -> Unit =
        @Composable {
            val state = sampleHomeState()
            // remember keeps one lambda instance across recompositions, so the content receives an
            // equal callback each time rather than a new object.
            val onZero: (Long) -> Unit = remember { { _: Long -> } }
            val onEmpty: () -> Unit = remember { { } }
            val onEmpty2: () -> Unit = remember { { } }
            val onEmpty3: () -> Unit = remember { { } }
            val onIntent: (TimetableHomeIntent) -> Unit =
                remember { { _: TimetableHomeIntent -> } }
            // Arguments are positional: the Long handler comes first and the intent handler last,
            // so reordering TimetableHomeContent's parameters would silently pair these with the
            // wrong slots.
            TimetableHomeContent(state, onZero, onEmpty, onEmpty2, onEmpty3, onIntent)
        }

    internal val notSetUpHomePreview: @Composable () -> Unit =
        @Composable {
            // Differs from the other three only in calling sampleHomeState with true instead of
            // with no argument.
            val state = sampleHomeState(true)
            val onZero: (Long) -> Unit = remember { { _: Long -> } }
            val onEmpty: () -> Unit = remember { { } }
            val onEmpty2: () -> Unit = remember { { } }
            val onEmpty3: () -> Unit = remember { { } }
            val onIntent: (TimetableHomeIntent) -> Unit =
                remember { { _: TimetableHomeIntent -> } }
            TimetableHomeContent(state, onZero, onEmpty, onEmpty2, onEmpty3, onIntent)
        }

    /**
     * Same body as homePreview, and homePreview3 matches it too, so editing one leaves the others
     * unchanged.
     */
    internal val homePreview2: @Composable () -> Unit =
        @Composable {
            val state = sampleHomeState()
            val onZero: (Long) -> Unit = remember { { _: Long -> } }
            val onEmpty: () -> Unit = remember { { } }
            val onEmpty2: () -> Unit = remember { { } }
            val onEmpty3: () -> Unit = remember { { } }
            val onIntent: (TimetableHomeIntent) -> Unit =
                remember { { _: TimetableHomeIntent -> } }
            TimetableHomeContent(state, onZero, onEmpty, onEmpty2, onEmpty3, onIntent)
        }

    internal val homePreview3: @Composable () -> Unit =
        @Composable {
            val state = sampleHomeState()
            val onZero: (Long) -> Unit = remember { { _: Long -> } }
            val onEmpty: () -> Unit = remember { { } }
            val onEmpty2: () -> Unit = remember { { } }
            val onEmpty3: () -> Unit = remember { { } }
            val onIntent: (TimetableHomeIntent) -> Unit =
                remember { { _: TimetableHomeIntent -> } }
            TimetableHomeContent(state, onZero, onEmpty, onEmpty2, onEmpty3, onIntent)
        }
}
