package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

// This file shows one part of the exam screen's top-level functions: small handlers that
// forward text edits as intents, and the composable content used by the per-class totals.
// Members used here, declared elsewhere in the file:
// private fun ClassTotalsCard(state: NewExamState, klass: SchoolClass, onIntent: (NewExamIntent) -> Unit)

// PaperRow: forwards an edit of a subject's pass marks.
private fun passMarksChanged(
    subject: Subject,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.PassChanged(subject.id, it)) }

// PerClassTotals: content shown for each class.
private fun classTotalsContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
): @Composable (SchoolClass) -> Unit = { klass -> ClassTotalsCard(state, klass, onIntent) }

// ClassTotalsCard: label of the button that switches a paper between the shared total
// and a class-specific one.
@Composable
private fun RowScope.OwnershipToggleLabel(own: Boolean) {
    // The label names the state a tap switches to, not the current one: when own is true the paper
    // already has a class-specific total, so the button offers "Use shared"; otherwise it offers
    // "Different". Any change that flips this mapping would make the button describe the opposite
    // of what it does.
    Text(
        if (own) "Use shared" else "Different",
        style = MaterialTheme.typography.labelMedium,
    )
}

// ClassTotalsCard: forwards an edit of a class's maximum marks for a paper.
private fun classMaxChanged(
    klass: SchoolClass,
    paper: PaperDraft,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.ClassMaxChanged(klass.id, paper.subjectId, it)) }

// ClassTotalsCard: forwards an edit of a class's pass marks for a paper.
private fun classPassChanged(
    klass: SchoolClass,
    paper: PaperDraft,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.ClassPassChanged(klass.id, paper.subjectId, it)) }
