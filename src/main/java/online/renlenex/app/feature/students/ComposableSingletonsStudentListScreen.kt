package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.ui.component.AppRowsShimmer

// Singleton lambdas of StudentListScreen.kt: the composable bodies that the screen
// passes as content to its tiles, list items, empty state and dialog.
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * Discards every intent, so a screen given this handler reacts to no user action.
 */
internal val noOpOnIntent: (StudentListIntent) -> Unit = {}

/**
 * Passes null instead of a summary, for when no CollectionSummary exists yet.
 */
internal val emptyCollectTiles: @Composable () -> Unit = {
    CollectTiles(null)
}

/**
 * Forwards the summary unchanged, so the tiles show exactly the values the caller supplies.
 */
internal val collectTilesContent: @Composable (CollectionSummary) -> Unit =
    @Composable { metrics -> CollectTiles(metrics) }

// Loading placeholder while the student list is fetched.
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        AppRowsShimmer(7)
    }
}

/**
 * Emitted as a list item, so the empty state sits inside the lazy list.
 */
internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = { EmptyState() }

internal val addChargeButtonText: @Composable () -> Unit = { Text("Add charge") }

// Composable content that draws the today tiles for a default student list state
// on the theme background.
@Composable
private fun StudentListScreenContent() {
    // Background comes before padding, so the 16dp inset is also filled with the theme colour.
    Box(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The empty handler drops every intent, so taps on the tiles change nothing.
        TodayTiles(state = StudentListState(), onIntent = {})
    }
}

// No-op handlers.
private fun ignorePrimitiveLong(it: Long) = Unit
private fun ignoreIntent(it: online.renlenex.app.feature.students.StudentListIntent) = Unit
private fun ignoreLong(it: Long?) = Unit

// Composable preview lambdas of the student list screen and the small callbacks they create.
// Each preview wraps the list content in a background box.

private val narrowCollectPreview: @Composable () -> Unit =
    @Composable {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            // The bare null fills the fifth parameter by its position, so reordering
            // StudentListContent's parameters would shift where it lands.
            StudentListContent(
                state = sampleCollectState(),
                wide = false,
                onIntent = { },
                onAddStudent = { },
                null,
                onStudentClick = { },
            )
        }
    }

/**
 * Uses the same sample state as the narrow preview, so the two previews differ only in
 * wide.
 */
internal val wideCollectPreview: @Composable () -> Unit =
    @Composable {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            StudentListContent(
                state = sampleCollectState(),
                wide = true,
                onIntent = { },
                onAddStudent = { },
                null,
                onStudentClick = { },
            )
        }
    }

/**
 * Accepts any StudentListIntent and discards it.
 */
internal val secondNoOpOnIntent: Function1<StudentListIntent, Unit> =
    { it: StudentListIntent ->
    }

// Composable lambdas that draw the student list with sample state on the theme background.
internal object ComposableSingletonsStudentListScreen {
    /**
     * Every callback is a no-op, so taps change nothing and only the sample state decides what is
     * drawn.
     */
    val collectListPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            val state = sampleCollectState()
            // The bare null binds by position to the fifth parameter of StudentListContent, so
            // reordering that signature breaks this call.
            StudentListContent(
                state = state,
                wide = true,
                onIntent = {},
                onAddStudent = {},
                null,
                onStudentClick = {},
            )
        }
    }

    /**
     * Draws the same content as the lambda above; change both calls together.
     */
    val secondCollectListPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            val state = sampleCollectState()
            StudentListContent(
                state = state,
                wide = true,
                onIntent = {},
                onAddStudent = {},
                null,
                onStudentClick = {},
            )
        }
    }
}
