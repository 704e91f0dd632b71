package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.feature.subjects.label
import online.renlenex.app.ui.component.TextButtonV2

/**
 * Overrides kept for deselected classes are not listed. The filter keeps only ids present in
 * overrides, so getValue cannot throw.
 */
@Composable
private fun ColumnScope.StepTwoSection(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    // One row per selected class that has an override.
    state.selectedClasses.filter { it.id in state.overrides }.forEach { klass ->
        val o = state.overrides.getValue(klass.id)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(klass.label(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Text("Out of ${o.max} · pass ${o.pass}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            IconButton(onClick = { onIntent(CreateExamIntent.RemoveOverride(klass.id)) }) {
                // The label keeps each remove button distinct for screen readers.
                Icon(Icons.Default.Close, contentDescription = "Remove ${klass.label()}")
            }
        }
    }
    // Shown only while some selected class still lacks an override; once every class has one the
    // button disappears, and removing an override brings it back.
    if (state.selectedClasses.any { it.id !in state.overrides }) {
        TextButtonV2(onClick = { onIntent(CreateExamIntent.OverrideRequested) }) {
            Text("Per-class override…")
        }
    }
}
