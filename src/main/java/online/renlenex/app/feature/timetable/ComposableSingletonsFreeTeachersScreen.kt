/*
 * Keeps two stored composable lambdas that render FreeTeachersContent with sample teacher data and
 * empty callbacks for both handlers.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable

internal object ComposableSingletonsFreeTeachersScreenKt {

    internal val freeTeachersPreview: @Composable () -> Unit = {
        FreeTeachersContent(
            sampleFreeTeachers(),
            {},
            {},
        )
    }

    /**
     * Differs from freeTeachersPreview only by passing true to sampleFreeTeachers.
     */
    internal val nobodyFreePreview: @Composable () -> Unit = {
        FreeTeachersContent(
            sampleFreeTeachers(true),
            {},
            {},
        )
    }
}
