package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.subjects.label
import online.renlenex.app.ui.component.AppDropdownField

/** The Subjects step: one max/pass row per subject, plus the add-a-subject picker. */
@Composable
private fun ColumnScope.StepTwoSubjectsSection(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
) {
    if (state.selected.isEmpty()) {
        Text(
            "Pick the classes first — their subjects appear here.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column all leftover width, which pushes the fixed-width MAX and
            // PASS headers to the right edge.
            Text(
                "SUBJECT",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f),
            )
            Text(
                "MAX",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.width(MARK_BOX),
                textAlign = TextAlign.Center,
            )
            // Gets an 8dp start gap from MAX; both headers are MARK_BOX wide.
            Text(
                "PASS",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .width(MARK_BOX),
                textAlign = TextAlign.Center,
            )
        }
        state.templateSubjects.forEach { subject -> PaperRow(state, subject, onIntent) }

        // Left out once every subject is in use, so no empty picker appears.
        if (state.addable.isNotEmpty()) {
            // Each option pairs a subject's name with its id; the chosen value goes straight into
            // AddSubject.
            AppDropdownField(
                label = "Add a subject",
                value = "Choose…",
                options = state.addable.map { it.name to it.id },
                onSelected = { onIntent(CreateExamIntent.AddSubject(it)) },
            )
        }
    }
    // Sits outside the if/else, so a "papers" error still shows while no classes are picked and
    // the hint is on screen.
    state.fieldErrors["papers"]?.let { FieldError(it) }
}

/** The icon that removes a class's own marks. */
@Composable
private fun RemoveOwnMarksIcon(klass: SchoolClass) {
    // The description names the class, so each remove icon reads differently to screen readers.
    Icon(
        Icons.Outlined.Close,
        contentDescription = "Remove " + klass.label() + "'s own marks",
    )
}
