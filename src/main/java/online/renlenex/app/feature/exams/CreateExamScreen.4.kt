package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.ui.component.AppMarkBox
import online.renlenex.app.ui.component.AppTick

/**
 * Both mark boxes in every row share this width so the maximum and pass columns line up down the
 * list.
 */
private val MARK_BOX: Dp = 62.dp

// One subject's marks row: a tappable tick that toggles whether the paper is in
// the exam, followed by its maximum and pass mark boxes (enabled only when included).
@Composable
private fun PaperRow(
    state: CreateExamState,
    subject: Subject,
    onIntent: (CreateExamIntent) -> Unit,
) {
    // A subject with no draft entry still gets a row, drawn from a fresh default draft.
    val d = state.drafts[subject.id] ?: SubjectMarksDraft()
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    Row(
        Modifier.fillMaxWidth().heightIn(min = 52.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clip comes before clickable so the touch ripple stays inside the rounded corners,
        // and padding comes after so the padded area is also tappable. Taking the remaining width
        // after the two fixed mark boxes means only the tick and name toggle inclusion; taps on
        // the boxes do not.
        Row(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onIntent(CreateExamIntent.Include(subject.id)) }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTick(checked = d.include)
            Column {
                Text(
                    subject.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (d.include) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    if (d.include) state.classesFor(subject.id) else "Not in this exam",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Each box sends only its own field; editing is blocked while the paper is excluded.
        AppMarkBox(
            value = d.max,
            onValueChange = { v -> onIntent(CreateExamIntent.UpdatePaper(subject.id, max = v)) },
            enabled = d.include,
            width = MARK_BOX,
            a11yLabel = "${subject.name} maximum marks",
        )
        AppMarkBox(
            value = d.pass,
            onValueChange = { v -> onIntent(CreateExamIntent.UpdatePaper(subject.id, pass = v)) },
            enabled = d.include,
            width = MARK_BOX,
            a11yLabel = "${subject.name} pass marks",
        )
    }
}

@Composable
private fun FieldError(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.error,
    )
}
