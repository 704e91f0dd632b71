package online.renlenex.app.feature.exams

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.theme.AppTheme

@Composable
private fun SaveIndicator(saveState: SaveState, unsaved: Int) {
    val scheme = MaterialTheme.colorScheme
    // Branch order sets precedence: an in-flight or failed save hides the unsaved count, and
    // "Saved" shows only once nothing is unsaved. Any other state with zero unsaved renders
    // nothing.
    val (text, color) = when {
        saveState == SaveState.Saving -> "Saving…" to scheme.onSurfaceVariant
        saveState == SaveState.Failed -> "Not saved" to scheme.error
        unsaved > 0 -> "$unsaved unsaved" to scheme.onSurfaceVariant
        saveState == SaveState.Saved -> "Saved" to scheme.primary
        else -> return
    }
    Text(text, color = color, style = MaterialTheme.typography.labelSmall)
}

/** "80.00" → "80", "7.50" → "7.5"; non-decimal input passes through. */
fun String.trimZeroes(): String =
    if ('.' in this) trimEnd('0').trimEnd('.') else this

// ── Previews ─────────────────────────────────────────────────────────────────

private fun previewPaper(split: Boolean): ExamPaper {
    // The split max of 100 equals the component maxima 10 + 5 + 5 + 80. The unsplit paper is out
    // of 20.
    val computed = if (split) "100.00" else "20.00"
    val passing = if (split) "33.00" else "7.00"
    val comps = if (split) listOf(
        ExamComponent(1, "PT", "Periodic Test", "10.00"),
        ExamComponent(2, "NB", "Notebook", "5.00"),
        ExamComponent(3, "SEA", "Subject Enrichment", "5.00"),
        ExamComponent(4, "TERM", "Term exam", "80.00"),
    ) else emptyList()
    return ExamPaper(
        id = 1, subjectId = 1, name = "Mathematics",
        maxScore = computed, passingScore = passing, components = comps,
    )
}

internal fun previewState(split: Boolean = false): MarksEntryState {
    val paper = previewPaper(split)
    val names = listOf("Aster", "Briar", "Cedric Holm", "Dana Holm", "Elio Holm", "Fenna Holm")
    // Single-word names yield a null lastName, because substringAfter falls back to "" and takeIf
    // drops blanks.
    val students = names.mapIndexed { i, name ->
        MarksRosterEntry(
            studentId = (i + 1).toLong(),
            admissionNumber = "ADM-${i + 1}",
            rollNumber = (i + 1).toString(),
            firstName = name.substringBefore(' '),
            lastName = name.substringAfter(' ', "").takeIf { it.isNotBlank() },
        )
    }
    // The empty fifth mark leaves one student unentered, which matches entered = 5 below.
    val marks = listOf("18.5", "5", "15", "12.5", "", "19")
    // Cells use component 1 when split and null otherwise, the same key as selectedComponentId, so
    // the previewed values line up with the selected slot.
    val cells = students.mapIndexed { i, s ->
        MarkCell(s.studentId, paper.id, if (split) 1L else null) to MarkValue(marks[i])
    }.toMap()
    return MarksEntryState(
        isLoading = false,
        roster = MarksRoster(
            examId = 1, examName = "Term 1", status = ExamStatus.DRAFT,
            classId = 1, grade = "1st", section = "A",
            papers = listOf(paper), students = students,
            entered = 5,
            total = students.size * paper.slots,
        ),
        selectedPaperId = paper.id, selectedComponentId = if (split) 1L else null,
        values = cells,
    )
}

@Preview(widthDp = 1180, heightDp = 460)
@Composable fun MarksExpandedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(split = true), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 780, heightDp = 460)
@Composable fun MarksRowsPreview() {
    AppTheme(false) { MarksEntryContent(previewState(), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 360, heightDp = 620)
@Composable fun MarksStackedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 360, heightDp = 620)
@Composable private fun MarksSplitStackedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(split = true), onPaper = {}, onComponent = {}) }
}
