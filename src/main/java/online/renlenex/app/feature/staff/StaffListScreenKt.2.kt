@file:JvmName("StaffListScreenKt")

package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPagerFooter
import online.renlenex.app.ui.component.AppRowsShimmer

// Items of the compact staff list: header rows, then loading, error, empty or the paged staff rows.
private fun LazyListScope.compactStaffListItems(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    pageTitle: Boolean,
) {
    if (pageTitle) {
        item(key = "title") { compactTitleItem(onAdd) }
    }
    item(key = "today") { compactTodayItem(state, onIntent) }
    // Sticky, so search stays pinned while the rows scroll.
    stickyHeader(key = "search") { compactSearchHeader(state, onIntent) }
    item(key = "status") { compactStatusItem(state, onIntent) }
    if (state.isLoading) {
        item(key = "loading") { AppRowsShimmer(8) }
    } else if (state.errorMessage != null) {
        item(key = "error") { compactErrorItem(state, onIntent) }
    } else if (state.teachers.isEmpty()) {
        item(key = "empty") { EmptyState() }
    } else {
        item(key = "count") { compactCountItem(state) }
        // Keys are staff ids, so ids must be unique within the list, since duplicate lazy keys
        // make Compose throw.
        itemsIndexed(state.teachers, key = { _, member -> member.id }) { index, member ->
            AppGroupedRow(index, state.teachers.size, { onStaffClick(member.id) }) {
                StaffRowContent(member)
            }
        }
        if (state.hasMore) {
            // Added only while more pages remain.
            item(key = "sentinel") { compactSentinelItem(state, onIntent) }
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.WideStaffBox(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    // From 900.dp on, the staff list is shown as a table.
    val isTable = maxWidth >= 900.dp
    // An error is shown only once loading has ended, so a reload hides the previous error behind
    // the loading view.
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
            // Below table width, paging uses page buttons here instead of the compact sentinel
            // row.
            AppPagerFooter(state.page, state.totalPages, state.teachers.size, state.pageSize, state.total, { onIntent(StaffListIntent.GoToPage(it)) })
        }
    }
}
