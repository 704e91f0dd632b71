package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable content that draws the today tiles for a default student list state
// on the theme background.
@Composable
private fun StudentListScreenContent() {
    // Background comes before padding, so the 16dp inset is also filled with the theme colour.
    Box(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The empty handler drops every intent, so taps on the tiles change nothing.
        TodayTiles(state = StudentListState(), onIntent = {})
    }
}

// No-op handlers.
private fun ignorePrimitiveLong(it: Long) = Unit
private fun ignoreIntent(it: online.renlenex.app.feature.students.StudentListIntent) = Unit
private fun ignoreLong(it: Long?) = Unit
