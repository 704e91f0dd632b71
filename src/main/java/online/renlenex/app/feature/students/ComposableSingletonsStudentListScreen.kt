package online.renlenex.app.feature.students

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.ui.component.AppRowsShimmer

// Singleton lambdas of StudentListScreen.kt: the composable bodies that the screen
// passes as content to its tiles, list items, empty state and dialog.
internal val lambda424834799: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * Discards every intent, so a screen given this handler reacts to no user action.
 */
internal val lambda406518834: (StudentListIntent) -> Unit = {}

/**
 * Passes null instead of a summary, for when no CollectionSummary exists yet.
 */
internal val lambda1031009831: @Composable () -> Unit = {
    CollectTiles(null)
}

/**
 * Forwards the summary unchanged, so the tiles show exactly the values the caller supplies.
 */
internal val lambda1281594742: @Composable (CollectionSummary) -> Unit =
    @Composable { metrics -> CollectTiles(metrics) }

// Loading placeholder while the student list is fetched.
internal val lambda1441237561: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        AppRowsShimmer(7)
    }
}

/**
 * Emitted as a list item, so the empty state sits inside the lazy list.
 */
internal val lambda1524672959: @Composable LazyItemScope.() -> Unit = { EmptyState() }

internal val lambda1557673696: @Composable () -> Unit = { Text("Add charge") }
