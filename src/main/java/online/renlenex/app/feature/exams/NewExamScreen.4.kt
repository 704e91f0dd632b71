package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.ui.component.AppTextField

/**
 * Shared by the mark fields and the placeholders so that the mark columns line up across rows,
 * whether a paper is selected or not.
 */
private val MARK_FIELD_WIDTH = 86.dp

// One subject row: a checkbox toggling the paper, the subject name and, when the
// paper is selected, fields for its maximum and pass marks.
@Composable
private fun PaperRow(
    subject: Subject,
    paper: PaperDraft?,
    onIntent: (NewExamIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Whether the subject is selected is decided only by a non-null paper. Toggling sends the
        // subject id, and the mark fields appear or disappear with the paper.
        Icon(
            imageVector = if (paper != null) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
            contentDescription = null,
            tint = if (paper != null) scheme.primary else scheme.onSurfaceVariant,
            modifier = Modifier
                .size(20.dp)
                .clickable { onIntent(NewExamIntent.PaperToggled(subject.id)) },
        )
        Spacer(Modifier.size(10.dp))
        // The weight lets the name take the leftover width, which pushes the two mark columns to
        // the row's right edge.
        Text(
            text = subject.name,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.size(8.dp))
        if (paper != null) {
            AppTextField(
                value = paper.max,
                onValueChange = { onIntent(NewExamIntent.PaperMaxChanged(subject.id, it)) },
                modifier = Modifier.width(MARK_FIELD_WIDTH),
                externalError = paper.maxProblem,
                keyboardType = KeyboardType.Number,
            )
            Spacer(Modifier.size(6.dp))
            AppTextField(
                value = paper.pass,
                onValueChange = { onIntent(NewExamIntent.PaperPassChanged(subject.id, it)) },
                modifier = Modifier.width(MARK_FIELD_WIDTH),
                externalError = paper.passProblem,
                keyboardType = KeyboardType.Number,
            )
        } else {
            // These stand in for the two fields with the same widths and the same 6.dp gap, so
            // unselected rows keep the column layout.
            MarkPlaceholder()
            Spacer(Modifier.size(6.dp))
            MarkPlaceholder()
        }
    }
}

/**
 * Shown in place of a mark field on rows with no paper.
 */
@Composable
private fun MarkPlaceholder() {
    Text(
        text = "—",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.outline,
        textAlign = TextAlign.Center,
        modifier = Modifier.width(MARK_FIELD_WIDTH),
    )
}
