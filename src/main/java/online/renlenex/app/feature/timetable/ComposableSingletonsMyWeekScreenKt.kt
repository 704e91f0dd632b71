package online.renlenex.app.feature.timetable

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object ComposableSingletonsMyWeekScreenKt {
    /**
     * Each lambda is a val on an object, so it is built once and the same instance is reused every
     * time it is read.
     */
    internal val whosFreeText: @Composable () -> Unit = @Composable {
        Text("Who's free?")
    }

    internal val schoolCalendarText: @Composable () -> Unit = @Composable {
        Text("School calendar")
    }

    // Sample week with the optional callback left out
    internal val weekPreview: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, null, {})
    }

    /**
     * Same arguments as the lambda above, with the fifth callback left null.
     */
    internal val weekPreview2: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, null, {})
    }

    // Sample week with every callback provided
    internal val weekWithAllCallbacksPreview: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, {}, {})
    }

    // Sample week built with an explicit 0 argument
    internal val emptyWeekPreview: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(0), {}, {}, {}, null, {})
    }
}
