package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.feature.subjects.ClassTickGrid
import online.renlenex.app.ui.component.TextButtonV2

// Class picker of the add-classes step: what is picked and what is locked,
// the tick grid, and the error for the "classes" field.
@Composable
private fun ColumnScope.AddClassesPickSection(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    scheme: ColorScheme
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Counts only new picks. Locked classes are reported on their own line.
            val picked = state.selected.size
            Text(
                if (picked == 0) "Pick the classes to add" else "$picked new ${if (picked == 1) "class" else "classes"} picked",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurface,
            )
            Text(
                "${state.locked.size} already in this exam",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // With nothing pickable the button is hidden and the message below takes its place.
        if (state.pickable.isNotEmpty()) {
            TextButtonV2(onClick = { onIntent(CreateExamIntent.AllClasses) }) {
                // The label compares counts only, so it reads "Clear all" when every pickable
                // class is picked, assuming selected never holds a locked class. Both labels send
                // the same AllClasses intent.
                Text(if (state.selected.size == state.pickable.size) "Clear all" else "All classes")
            }
        }
    }

    // Locked classes stay in the grid but are disabled, so they show without being toggled.
    ClassTickGrid(
        state.ordered,
        state.selected,
        disabled = state.locked,
        onToggle = { onIntent(CreateExamIntent.ToggleClass(it)) },
    )

    if (state.pickable.isEmpty()) {
        Text(
            "Every class this year already sits ${state.name}.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
    }
    // Shown only when validation put a "classes" key in the map.
    state.fieldErrors["classes"]?.let { FieldError(it) }
}

@Composable
private fun AddClassesParticulars(scheme: ColorScheme) {
    Text(
        "The name, share of the final result and how the result reads to parents belong to the exam — the new classes take them. Change them from ⋮ → Edit exam.",
        style = MaterialTheme.typography.bodyMedium,
        color = scheme.onSurface,
    )
    Text(
        "Results already published are not touched. The classes you add start as drafts: their teachers enter marks, you publish.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}
