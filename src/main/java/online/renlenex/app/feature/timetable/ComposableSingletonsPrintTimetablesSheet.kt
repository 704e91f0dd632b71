/*
 * Keeps four stored composable lambdas that render PrintTimetablesBody with sample print state and
 * an empty callback. Three use samplePrintState's default arguments, and one passes
 * PrintTarget.Teachers.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable

internal object ComposableSingletonsPrintTimetablesSheetKt {

    internal val classesPrintPreview: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }

    /**
     * Only this lambda overrides the sample state's default target.
     */
    internal val teachersPrintPreview: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(PrintTarget.Teachers),
            {},
        )
    }

    /**
     * Same body as classesPrintPreview and classesPrintPreview3, kept as a separate instance.
     */
    internal val classesPrintPreview2: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }

    /**
     * Each property holds its own lambda object, so equal bodies still give separate references.
     */
    internal val classesPrintPreview3: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }
}
