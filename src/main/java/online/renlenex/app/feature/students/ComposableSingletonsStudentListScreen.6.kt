package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Composable lambdas that draw the student list with sample state on the theme background.
object `ComposableSingletons$StudentListScreenKt` {
    /**
     * Every callback is a no-op, so taps change nothing and only the sample state decides what is
     * drawn.
     */
    val `lambda-1742152845`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            val state = sampleCollectState()
            // The bare null binds by position to the fifth parameter of StudentListContent, so
            // reordering that signature breaks this call.
            StudentListContent(
                state = state,
                isTeacher = true,
                onIntent = {},
                onInviteClick = {},
                null,
                onDeleteStudent = {},
            )
        }
    }

    /**
     * Draws the same content as the lambda above; change both calls together.
     */
    val `lambda-454517367`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            val state = sampleCollectState()
            StudentListContent(
                state = state,
                isTeacher = true,
                onIntent = {},
                onInviteClick = {},
                null,
                onDeleteStudent = {},
            )
        }
    }
}
