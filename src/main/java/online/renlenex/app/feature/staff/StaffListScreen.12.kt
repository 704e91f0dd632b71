package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.EmployeeSummary

// Item builders of the compact staff list: the status chips, the error state, the staff count label,
// the item key and the loading row.
@Composable
private fun LazyItemScope.compactStaffListStatusItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    Box(Modifier.padding(bottom = 12.dp), contentAlignment = Alignment.TopStart) {
        StatusChips(state, onIntent)
    }
}

@Composable
private fun LazyItemScope.compactStaffListErrorItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    ErrorState(state.errorMessage) { onIntent(StaffListIntent.Retry) }
}

@Composable
private fun LazyItemScope.compactStaffListCountItem(state: StaffListState) {
    // Only a total of exactly 1 gets the singular label; 0 reads as "0 staff".
    Text(
        text = if (state.total == 1L) "1 person" else "${formatCount(state.total)} staff",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 10.dp),
    )
}

/**
 * Keyed by id alone, so a row's state follows its employee when pages shift indices. Ids must be
 * unique across all loaded pages, because duplicate keys make the lazy list throw.
 */
private fun compactStaffListKey(index: Int, employee: EmployeeSummary): Any = employee.id

@Composable
private fun LazyItemScope.compactStaffListLoadingItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    // Re-runs whenever the number of loaded teachers changes.
    LaunchedEffect(state.teachers.size) {
        // Fires when this row enters composition. If a load adds nothing, size stays the same and
        // no further request is made while the row stays shown.
        onIntent(StaffListIntent.LoadMore)
    }
    Box(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}
