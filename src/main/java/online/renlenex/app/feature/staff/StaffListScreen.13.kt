package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppPagerFooter
import online.renlenex.app.ui.component.AppShimmerHost

// Content of the staff table card: the header row, then either a loading shimmer
// or the staff rows followed by the pager.
@Composable
private fun ColumnScope.StaffTableContent(
    colors: ColorScheme,
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    // Table header
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weights total 6.6, so STAFF takes 2.2/6.6, about a third of the row width.
        HeaderCell("STAFF", 2.2f)
        HeaderCell("ROLE", 1f)
        HeaderCell("EMP NO.", 1f)
        HeaderCell("SUBJECTS", 1.3f)
        HeaderCell("APP LOGIN", 1.1f)
    }
    HorizontalDivider(color = colors.surfaceVariant)

    if (state.isLoading) {
        AppShimmerHost {
            Column {
                // The shimmer always shows eight placeholder rows, whatever pageSize is.
                repeat(8) { i ->
                    ShimmerTableRow(i)
                    HorizontalDivider(color = colors.surfaceVariant)
                }
            }
        }
    } else {
        // The click lambda is remembered per teacher and callback, so each row keeps the same
        // instance across recompositions until that teacher or onStaffClick changes.
        state.teachers.forEach { t ->
            val onClick = remember(onStaffClick, t) { { onStaffClick(t.id) } }
            StaffTableRow(t, onClick)
            HorizontalDivider(color = colors.surfaceVariant)
        }

        // Pagination
        val onPage = remember(onIntent) { { p: Int -> onIntent(StaffListIntent.GoToPage(p)) } }
        // The footer only appears once loading ends, and its page callback is remembered on
        // onIntent alone.
        AppPagerFooter(state.page, state.totalPages, state.teachers.size, state.pageSize, state.total, onPage)
    }
}
