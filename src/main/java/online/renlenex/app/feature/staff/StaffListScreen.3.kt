package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AddFab

// Compact staff list: a full-size box holding the lazy list of staff and, without a page title,
// the add button.
@Composable
private fun CompactStaffList(
    state: StaffListState, onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit, onStaffClick: (Long) -> Unit, pageTitle: Boolean,
) {
    Box(Modifier.fillMaxSize()) {
        // Without a page title the add button floats over the list, so the larger bottom padding
        // lets the last rows scroll clear of it; the safe-drawing bottom inset keeps them above
        // the system bars.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top = 12.dp,
                bottom = (if (pageTitle) 24.dp else 88.dp) + WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding(),
            ),
        ) {
            compactStaffListContent(pageTitle, state, onAdd, onIntent, onStaffClick, this)
        }
        // Drawn after the list so it sits on top of it.
        if (!pageTitle) AddFab(onAdd, "Add staff", Modifier.align(Alignment.BottomEnd).padding(20.dp))
    }
}
