package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable

internal object ComposableSingletonsPrintTimetablesSheetKt {

    internal val `lambda$-804049001`: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }

    /**
     * This is the only lambda that passes PrintTarget.Teachers; the other three use
     * samplePrintState() with no arguments.
     */
    internal val `lambda$214615378`: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(PrintTarget.Teachers),
            {},
        )
    }

    /**
     * Same body as `lambda$-804049001` and `lambda$5698668`, kept as a separate instance.
     */
    internal val `lambda$-1142861641`: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }

    internal val `lambda$5698668`: @Composable () -> Unit = {
        PrintTimetablesBody(
            samplePrintState(),
            {},
        )
    }
}
