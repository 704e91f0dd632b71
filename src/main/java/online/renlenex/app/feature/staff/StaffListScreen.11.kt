package online.renlenex.app.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppCompactPageHeader
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppSearchField

// Compact list item: page header with the "Add staff" action.
@Composable
private fun LazyItemScope.compactStaffListAddItem(onAdd: () -> Unit) {
    // Horizontal padding matches the tiles and search header so the list edges line up.
    Box(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 14.dp)) {
        AppCompactPageHeader(
            title = "Staff",
            primaryAction = AppPageAction(
                label = "Add staff",
                icon = Icons.Outlined.Add,
                onClick = onAdd,
                primary = true
            )
        )
    }
}

// Compact list item: the staff tiles.
@Composable
private fun LazyItemScope.compactStaffListTilesItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit
) {
    Box(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
        StaffTiles(state = state, onIntent = onIntent)
    }
}

// Sticky header of the compact list: the search field, on the screen background.
@Composable
private fun LazyItemScope.compactStaffListSearchHeader(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit
){
    // The sticky header sits over scrolling rows, so it needs an opaque background. Applying it
    // before the padding makes it also cover the padded area.
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
        // The field shows state.search, so typed text appears only after SearchChanged comes back
        // through the state.
        AppSearchField(
            value = state.search,
            onValueChange = { onIntent(StaffListIntent.SearchChanged(it)) },
            placeholder = "Name, employee no. or phone"
        )
    }
}
