/*
 * Keeps fixed composable lambdas in vals of one object, so each list item and preview is built
 * once and then reused. The two list items take LazyItemScope as receiver, so they can be passed
 * straight in as lazy-list item content. Each preview builds its own sample state and passes it to
 * AssignStudentContent with callbacks that do nothing.
 */
package online.renlenex.app.feature.classes.assign

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppRowsShimmer

/**
 * Shared composable lambdas for the assign-student screen: the loading and empty list items,
 * and two renders of [AssignStudentContent] with sample state.
 */
object ComposableSingletonsAssignStudentScreen {

    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .padding(horizontal = 16.dp)
        ) {
            // Draws the placeholder as six shimmer rows. The enclosing Box insets them by 16 dp on
            // each side.
            AppRowsShimmer(6)
        }
    }

    internal val noStudentsFoundItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(48.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "No students found",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // Puts 6 dp between the bold title and the muted hint. The whole column is inset 48 dp
            // on every side and centred horizontally.
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Try a different search.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    /**
     * remember keeps the same no-op lambdas across recompositions, so AssignStudentContent gets
     * stable callbacks that ignore every intent and back press.
     */
    internal val assignStudentPreview: @Composable () -> Unit = {
        val state = sampleAssignState()
        AssignStudentContent(
            state = state,
            onIntent = remember { { _: AssignStudentIntent -> } },
            onBack = remember { {} }
        )
    }

    /**
     * Same as assignStudentPreview, with the same sample state and no-op callbacks.
     */
    internal val secondAssignStudentPreview: @Composable () -> Unit = {
        val state = sampleAssignState()
        AssignStudentContent(
            state = state,
            onIntent = remember { { _: AssignStudentIntent -> } },
            onBack = remember { {} }
        )
    }
}
