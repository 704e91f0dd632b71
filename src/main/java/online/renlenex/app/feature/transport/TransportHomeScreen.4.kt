package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppRowsShimmer

// Section listing riders who are still billed but have no stop yet.
@Composable
fun UnplacedBody(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // Bottom safe-drawing inset keeps the last row clear of the system bar.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp).windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("Billed without a stop", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(
            "Each still pays the fare ticked on their record before routes existed. Put them on a stop and that charge ends.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        when {
            // Shimmer shows only on a first load; during a refresh with rows already present the
            // old rows stay up instead of flickering to placeholders.
            state.unplacedLoading && state.unplaced.isEmpty() -> {
                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) { AppRowsShimmer(3) }
            }
            state.unplaced.isEmpty() -> Text("Nobody left — everyone is on a stop.", style = MaterialTheme.typography.bodyMedium)
            else -> {
                // Capped at 380dp so a long list scrolls inside this section rather than growing
                // it.
                LazyColumn(modifier = Modifier.heightIn(max = 380.dp)) {
                    // Rows are keyed by student id so they keep their identity as riders get
                    // placed; two entries with the same id would make the lazy list throw.
                    items(state.unplaced, key = { it.student.id }) { u -> UnplacedRow(u, onIntent) }
                }
            }
        }
    }
}
