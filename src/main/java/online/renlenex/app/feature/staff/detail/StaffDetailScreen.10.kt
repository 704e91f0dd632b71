package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeDetail

/**
 * Tabs are matched by exact title, so any title other than Profile, Work, Pay or Docs renders an
 * empty body.
 */
@Composable
private fun StaffBody(
    tabs: List<String>,
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onEdit: () -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    onTimetable: (EmployeeDetail) -> Unit,
    onArrangeCover: (EmployeeDetail) -> Unit,
    librarySection: @Composable () -> Unit,
    onIntent: (StaffDetailIntent) -> Unit,
    onIssueCertificate: () -> Unit,
    paySection: @Composable () -> Unit,
    wide: Boolean,
) {
    // Held above the layout branch, so the selected tab survives a switch between wide and narrow.
    // With an empty tab list nothing is shown.
    var tabIndex by remember { mutableStateOf(0) }

    // Body of the selected tab; the index is clamped to the last tab so a stale index
    // still shows a tab instead of nothing.
    val content: @Composable () -> Unit = {
        when (tabs.getOrNull(tabIndex.coerceAtMost(tabs.lastIndex))) {
            "Profile" -> ProfileTab(state, teacher, onEdit, onUserIntent)
            "Work" -> WorkTab(state, teacher, onEdit, onTimetable, onArrangeCover, librarySection)
            "Pay" -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                paySection()
            }
            "Docs" -> DocsTab(state, onIntent, onIssueCertificate)
            else -> Unit
        }
    }

    if (wide) {
        Row {
            StaffTabRow(tabs, tabIndex, onSelect = { tabIndex = it })
            // Weight gives the body all width left beside the side tab row.
            Column(Modifier.weight(1f)) {
                content()
            }
        }
    } else {
        Column {
            StaffTabRow(tabs, tabIndex, onSelect = { tabIndex = it })
            content()
        }
    }
}
