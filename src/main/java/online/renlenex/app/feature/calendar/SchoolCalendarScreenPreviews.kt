/*
 * Shows the school calendar screen and its month arrow icons in the IDE preview. Each screen
 * preview builds its state from previewState(), sometimes changed with copy. It then remembers a
 * no-op intent handler, a no-op navigation callback and a snackbar host, and passes all four to
 * SchoolCalendarContent.
 */
package online.renlenex.app.feature.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import online.renlenex.app.domain.model.WeeklyOffs

// ── Previews ────────────────────────────────────────────────────────────────────

@Preview(showBackground = true)
@Composable
private fun PreviousMonthIcon() {
    // The chevrons are previewed on their own, each with its content description.
    Icon(Icons.Outlined.ChevronLeft, "Previous month")
}

@Preview(showBackground = true)
@Composable
private fun NextMonthIcon() {
    Icon(Icons.Outlined.ChevronRight, "Next month")
}

@Preview(showBackground = true, heightDp = 700)
@Composable
private fun SchoolCalendarPreview() {
    val state = previewState()
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    // The navigation callback takes no arguments and does nothing, so back navigation does nothing
    // in the preview.
    val onNavigate = remember { {} }
    // Remembering the host keeps one SnackbarHostState for the life of the preview composition
    // instead of creating a new one on each recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    SchoolCalendarContent(state = state, onIntent = onIntent, onNavigate = onNavigate, snackbarHostState = snackbarHostState)
}

@Preview(showBackground = true, heightDp = 700)
@Composable
private fun SchoolCalendarPreviewAlt() {
    val state = previewState()
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    val onNavigate = remember { {} }
    val snackbarHostState = remember { SnackbarHostState() }
    SchoolCalendarContent(state = state, onIntent = onIntent, onNavigate = onNavigate, snackbarHostState = snackbarHostState)
}

@Preview(showBackground = true, heightDp = 400)
@Composable
private fun SchoolCalendarPreviewWeeklyOffs() {
    // copy keeps every other field from previewState() and replaces only the weekly-off setting
    // and the entry list, so this preview shows the weekly offs with no entries.
    val state = previewState().copy(
        weekly = WeeklyOffs(emptyList(), listOf(6, 7), true),
        entries = emptyList(),
    )
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    val onNavigate = remember { {} }
    val snackbarHostState = remember { SnackbarHostState() }
    SchoolCalendarContent(
        state = state,
        onIntent = onIntent,
        onNavigate = onNavigate,
        snackbarHostState = snackbarHostState,
    )
}

@Preview(showBackground = true, heightDp = 400)
@Composable
private fun SchoolCalendarPreviewNotLoading() {
    // Only the loading flag is overridden; every other field comes unchanged from previewState().
    val state = previewState().copy(loading = false)
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    val onNavigate = remember { {} }
    val snackbarHostState = remember { SnackbarHostState() }
    SchoolCalendarContent(state = state, onIntent = onIntent, onNavigate = onNavigate, snackbarHostState = snackbarHostState)
}
