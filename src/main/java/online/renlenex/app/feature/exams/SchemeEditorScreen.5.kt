package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.theme.AppTheme

/**
 * Stateless radio row: the caller owns which option is selected and must flip it in onClick, since
 * this row keeps no state of its own.
 */
@Composable
private fun RuleChoice(label: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // clickable sits before padding, so the 7dp vertical padding is part of the tap area and
    // tapping the label also selects.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Single-select radio row: a filled dot marks the chosen option.
        Text(if (selected) "●" else "○",
            color = if (selected) scheme.primary else scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.size(10.dp))
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/* ---------------- Preview fixtures (design-only) ---------------- */

// A design-only snapshot (no live ViewModel) with component types, a class
// and subjects. Defaults to the standard CBSE 100-mark split.
private fun previewEditor(
    parts: List<PartDraft> = cbseParts(),
) = SchemeEditorState(
    isNew = false,
    id = 1, session = "2026-27", name = "CBSE Term 100",
    totalMarks = "100", passMarks = "33", status = "ACTIVE",
    parts = parts,
    types = listOf(
        ComponentType(1, "PERIODIC_TEST", "Periodic test"),
        ComponentType(2, "INTERNAL", "Internal assessment"),
        ComponentType(3, "ACTIVITY", "Activity"),
        ComponentType(4, "THEORY", "Theory"),
    ),
    classes = listOf(SchoolClass(10, "Class 10", null, "2026-27")),
    subjects = listOf(Subject(1, "Mathematics"), Subject(2, "Science")),
)

// The common CBSE split: PT 10 + Notebook 5 + Subject Enrichment 5 + Term exam 80 = 100.
private fun cbseParts(): List<PartDraft> = listOf(
    PartDraft(typeId = 1, label = "PT", title = "Periodic Test", marks = "10"),
    PartDraft(typeId = 2, label = "NB", title = "Notebook", marks = "5"),
    PartDraft(typeId = 3, label = "SEA", title = "Subject Enrichment", marks = "5"),
    PartDraft(typeId = 4, label = "TERM", title = "Term exam",
        marks = "80", "26"),
)

@Preview(widthDp = 1000, heightDp = 700)
@Composable
private fun SchemeEditorPreview() = AppTheme(darkTheme = false) { SchemeEditorScreen(previewState = previewEditor(), onNavigateBack = {}) }

/**
 * Same 1000x700 size as the first preview; only the forced Short height class differs, to show the
 * short-height layout.
 */
@Preview(widthDp = 1000, heightDp = 700)
@Composable
private fun SchemeEditorShortPreview() = AppTheme(darkTheme = false) { SchemeEditorScreen(previewState = previewEditor(), windowHeightClass = WindowHeightClass.Short, onNavigateBack = {}) }

/**
 * A 400dp width shows the narrow-width layout with the same fixture.
 */
@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun SchemeEditorCompactPreview() = AppTheme(darkTheme = false) { SchemeEditorScreen(previewState = previewEditor(), onNavigateBack = {}) }

/**
 * Same state and size as the first preview in the dark theme, to check colour contrast.
 */
@Preview(widthDp = 1000, heightDp = 700)
@Composable
private fun SchemeEditorDarkPreview() = AppTheme(darkTheme = true) { SchemeEditorScreen(previewState = previewEditor(), onNavigateBack = {}) }
