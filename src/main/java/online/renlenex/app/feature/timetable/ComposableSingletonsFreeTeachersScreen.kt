package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable

/**
 * Each lambda renders FreeTeachersContent from sample data, with both callbacks doing nothing.
 */
internal object ComposableSingletonsFreeTeachersScreenKt {

    internal val `lambda$-75169180`: @Composable () -> Unit = {
        FreeTeachersContent(
            sampleFreeTeachers(),
            {},
            {},
        )
    }

    /**
     * Differs from the first lambda only in passing true to sampleFreeTeachers.
     */
    internal val `lambda$956651623`: @Composable () -> Unit = {
        FreeTeachersContent(
            sampleFreeTeachers(true),
            {},
            {},
        )
    }
}
