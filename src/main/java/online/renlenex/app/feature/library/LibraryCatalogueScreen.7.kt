package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Body of the catalogue screen: the search and filter header, the book list or its
// placeholders, and the side panel for a selected book on wide layouts.
@Composable
private fun LibraryCatalogueBody(
    state: LibraryCatalogueState,
    wide: Boolean,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    padding: PaddingValues,
) {
    Row(Modifier.fillMaxSize().padding(padding)) {
        // ── List side ───────────────────────────────────────────────────────
        Column(Modifier.weight(1f).fillMaxHeight()) {
            Column(
                Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppSearchField(
                    query = state.query,
                    onQueryChange = { searchQueryChanged(onIntent, it) },
                    placeholder = "Search title, author, acc. no., ISBN",
                )
                // Each label is paired with the availableOnly value it selects, so "On the shelf"
                // means true.
                AppSegmentedControl(
                    options = listOf("All" to false, "On the shelf" to true),
                    selected = state.availableOnly,
                    onSelect = { availableOnlyChanged(onIntent, it) },
                )
            }
            when {
                // Order matters: the shimmer shows only before any books have loaded, so a refresh
                // keeps the current list on screen instead of flashing placeholders.
                state.loading && state.books.isEmpty() ->
                    Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.TopStart) {
                        AppRowsShimmer(5)
                    }
                // An error replaces the list only when there is nothing to show; with books
                // already loaded, the stale list stays visible.
                state.errorMessage != null && state.books.isEmpty() ->
                    Column(Modifier.padding(16.dp)) { AppBanner(state.errorMessage, AppBannerType.Error) }
                // A whitespace-only query counts as no search, so the empty register message shows
                // rather than a no-match message for blanks.
                state.books.isEmpty() -> Text(
                    text = if (state.query.isBlank()) "No books yet. Add a title to start the register."
                    else "Nothing matches “${state.query.trim()}”.",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The LazyColumn receiver is passed on explicitly so the list content can add
                    // its items to this column.
                    libraryCatalogueListContent(state, wide, onIntent, this)
                }
            }
        }

        // ── Side panel (wide) ───────────────────────────────────────────────
        if (wide && state.selectedId != null) {
            // The panel appears only on wide layouts with a book selected; narrow layouts never
            // show it here.
            VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Fixed at 420 dp, while the list column's weight takes the rest of the row.
            Column(
                Modifier
                    .width(420.dp)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.surface),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(start = 20.dp, end = 4.dp, top = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Pushes the close button to the end of the row.
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { onIntent(LibraryCatalogueIntent.CloseBook) }) {
                        Icon(Icons.Filled.Close, contentDescription = "Close")
                    }
                }
                // The weight gives the scrolling body the height left below the close row, so long
                // content scrolls instead of overflowing.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .dismissKeyboardOnTap()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp),
                ) {
                    BookPanel(state, onIntent)
                }
            }
        }
    }
}
