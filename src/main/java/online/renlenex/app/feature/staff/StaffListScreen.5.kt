package online.renlenex.app.feature.staff

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.supportsBulkPrint
import online.renlenex.app.core.platform.supportsBulkUpload
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCountChip
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppWidePageHeader

// This file holds part of the staff list screen's top-level code: the wide layout that stacks the
// page header, the search row with status chips and count, the action buttons and the staff
// content. It uses these members declared in other parts of the file:
//   @Composable private fun StaffTiles(state: StaffListState, onIntent: (StaffListIntent) -> Unit)
//   @Composable private fun StatusChips(state: StaffListState, onIntent: (StaffListIntent) -> Unit, gutter: Dp)
//   @Composable private fun wideStaffListBoxBody(state: StaffListState, onIntent: (StaffListIntent) -> Unit, onStaffClick: (Long) -> Unit, scope: BoxWithConstraintsScope)
@Composable
private fun WideStaffList(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)?,
    onIdCards: (() -> Unit)?,
    pageTitle: Boolean,
) {
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 24.dp)) {
        // Content is capped at 1200dp and centred on wider windows. The outer column does the
        // scrolling.
        Column(modifier = Modifier.widthIn(max = 1200.dp).align(Alignment.CenterHorizontally)) {
            // Both layouts share this one action list. Each bulk action appears only when its
            // callback is given and the platform supports it. "Add staff" is always present,
            // always last and the only primary action.
            val actions = buildList {
                if (onBulkUpload != null && supportsBulkUpload) add(AppPageAction("Bulk upload", Icons.Outlined.UploadFile, onBulkUpload))
                if (onIdCards != null && supportsBulkPrint) add(AppPageAction("ID cards", Icons.Outlined.Badge, onIdCards))
                add(AppPageAction("Add staff", Icons.Outlined.Add, onAdd, primary = true))
            }
            if (pageTitle) {
                AppWidePageHeader(title = "Staff", actions = actions)
                Spacer(Modifier.height(16.dp))
            }
            StaffTiles(state, onIntent)
            Spacer(Modifier.height(16.dp))
            // Wide search row: search field + quick status filter + count chip
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppSearchField(
                    value = state.search,
                    onValueChange = remember(onIntent) { { onIntent(StaffListIntent.SearchChange(it)) } },
                    modifier = Modifier.width(320.dp),
                    placeholder = "Name, employee no. or phone",
                )
                Spacer(Modifier.width(10.dp))
                // Weight gives the chips whatever width is left after the fixed 320dp search
                // field. This pushes the count chip to the row's right end.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) { StatusChips(state, onIntent, gutter = 0.dp) }
                // Singular text only when the total is exactly 1. Every other value, including 0,
                // is shown through formatCount as "N staff".
                AppCountChip(if (state.total == 1L) "1 person" else "${formatCount(state.total)} staff")
            }
            // Without a page header, the same actions are shown as a button row below the search
            // row.
            if (!pageTitle) {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    actions.forEach { action ->
                        AppButton(
                            text = action.label, onClick = action.onClick,
                            variant = if (action.primary) AppButtonVariant.Primary else AppButtonVariant.Secondary,
                            leadingIcon = action.icon, fullWidth = false,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // The scope passes the measured constraints to the body. Width is bounded, but height
            // is unbounded because this sits inside verticalScroll.
            BoxWithConstraints { wideStaffListBoxBody(state, onIntent, onStaffClick, this) }
        }
    }
}
