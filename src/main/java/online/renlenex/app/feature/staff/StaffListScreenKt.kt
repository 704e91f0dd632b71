/*
 * Builds the staff list screen's Compose pieces: a stat tile grid sized from the available width,
 * the compact list's lazy items and the wide layout's body. Both list paths read one
 * StaffListState and report user actions as StaffListIntent values through onIntent, while row
 * taps go straight to onStaffClick with the member id. The compact path ends in a sentinel item
 * while more rows remain; the wide path either hands everything to StaffTable or pages with a
 * footer.
 */
package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.fitsStatTiles
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPagerFooter
import online.renlenex.app.ui.component.AppRowsShimmer

/**
 * Lays out the staff stat tiles as a grid of up to four tiles per row, falling back
 * to two or one per row when the available width is too narrow.
 */
@Composable
internal fun BoxWithConstraintsScope.StaffTileGrid(tiles: List<@Composable (Modifier) -> Unit>) {
    val width = maxWidth
    // Four per row needs both fitsStatTiles to accept four and a width of at least 716.dp, so a
    // width that passes the first check but is, say, 700.dp falls through to the two-or-one
    // choice.
    val perRow = when {
        !fitsStatTiles(width, 4) -> if (fitsStatTiles(width, 2)) 2 else 1
        // Four 170.dp tiles plus the three 12.dp gaps between them.
        width >= 170.dp * 4 + 36.dp -> 4
        fitsStatTiles(width, 2) -> 2
        else -> 1
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for (row in tiles.chunked(perRow)) {
            // IntrinsicSize.Min with fillMaxHeight on every tile makes tiles match the tallest in
            // their row, and weight(1f) splits the width evenly, so a short last row, such as the
            // fifth of five tiles at four per row, stretches across the full width.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) { row.forEach { tile -> tile(Modifier.weight(1f).fillMaxHeight()) } }
        }
    }
}

private fun statusChipSelected(onIntent: (StaffListIntent) -> Unit, value: String) =
    onIntent(StaffListIntent.StatusFilterChanged(value))

// Items of the compact staff list: header rows, then loading, error, empty or the paged staff rows.
internal fun LazyListScope.compactStaffListItems(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    pageTitle: Boolean,
) {
    if (pageTitle) {
        item(key = "title") { compactStaffListAddItem(onAdd) }
    }
    item(key = "today") { compactStaffListTilesItem(state, onIntent) }
    stickyHeader(key = "search") { compactStaffListSearchHeader(state, onIntent) }
    item(key = "status") { compactStaffListStatusItem(state, onIntent) }
    // Loading is checked first, so an errorMessage left in the state stays hidden behind the
    // shimmer until loading ends.
    if (state.isLoading) {
        item(key = "loading") { AppRowsShimmer(8) }
    } else if (state.errorMessage != null) {
        item(key = "error") { compactStaffListErrorItem(state, onIntent) }
    } else if (state.teachers.isEmpty()) {
        item(key = "empty") { EmptyState() }
    } else {
        item(key = "count") { compactStaffListCountItem(state) }
        // Member ids are the lazy list keys, so they must be unique within state.teachers, since
        // duplicate keys make the lazy list throw.
        itemsIndexed(state.teachers, key = { _, member -> member.id }) { index, member ->
            AppGroupedRow(index, state.teachers.size, { onStaffClick(member.id) }) {
                StaffRowContent(member)
            }
        }
        if (state.hasMore) {
            item(key = "sentinel") { compactStaffListLoadingItem(state, onIntent) }
        }
    }
}

@Composable
internal fun BoxWithConstraintsScope.WideStaffBox(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    // From 900.dp on, the staff list is shown as a table.
    val isTable = maxWidth >= 900.dp
    // Loading is ruled out before error and empty here, so from 900.dp up StaffTable also receives
    // the state while loading, and the shimmer below only covers the narrower list.
    if (state.errorMessage != null && !state.isLoading) {
        val str = state.errorMessage
        ErrorState(str, { onIntent(StaffListIntent.Retry) })
    } else if (!state.isLoading && state.teachers.isEmpty()) {
        EmptyState()
    } else if (isTable) {
        StaffTable(state, onIntent, onStaffClick)
    } else if (state.isLoading) {
        AppRowsShimmer(8)
    } else {
        Column {
            state.teachers.forEachIndexed { index, member ->
                val count = state.teachers.size
                AppGroupedRow(index, count, { onStaffClick(member.id) }) {
                    StaffRowContent(member)
                }
            }
            Spacer(Modifier.height(4.dp))
            // The footer's chosen page comes back as a GoToPage intent.
            AppPagerFooter(state.page, state.totalPages, state.teachers.size, state.pageSize, state.total, { onIntent(StaffListIntent.GoToPage(it)) })
        }
    }
}
