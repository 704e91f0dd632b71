package online.renlenex.app.feature.timetable

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object ComposableSingletonsMyWeekScreenKt {
    /**
     * Each lambda is a val on an object, so it is built once and the same instance is reused every
     * time it is read.
     */
    internal val `lambda$1682307951`: @Composable () -> Unit = @Composable {
        Text("Who's free?")
    }

    internal val `lambda$721020006`: @Composable () -> Unit = @Composable {
        Text("School calendar")
    }

    // Sample week with the optional callback left out
    internal val `lambda$1349433266`: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, null, {})
    }

    /**
     * Same arguments as the lambda above, with the fifth callback left null.
     */
    internal val `lambda$673666904`: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, null, {})
    }

    // Sample week with every callback provided
    internal val `lambda$1231120541`: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(), {}, {}, {}, {}, {})
    }

    // Sample week built with an explicit 0 argument
    internal val `lambda$157299171`: @Composable () -> Unit = @Composable {
        MyWeekContent(sampleMyWeek(0), {}, {}, {}, null, {})
    }
}
