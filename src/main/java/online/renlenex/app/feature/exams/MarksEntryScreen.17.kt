package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.MarksRosterEntry

// One student's row inside the marks entry table. It places the row in a padded box, works out
// the row's values and validity flags, and wraps the edit callbacks so they only change when
// their inputs do.
@Composable
private fun MarksEntryRow(
    index: Int,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    state: MarksEntryState,
    inlineRows: Boolean,
    pane: MarksPane,
    onIntent: (MarksEntryIntent) -> Unit,
    entries: List<MarksRosterEntry>,
) {
    // Index 0 shows as serial 1.
    val serial = index + 1
    val value = state.valueOf(entry.studentId, paper.id, slot)
    // Split papers show the subject total beside the paper maximum; other papers pass null.
    val splitInfo = if (paper.isSplit)
        state.subjectTotal(entry.studentId, paper) to paper.maxMarks.trimZeroes()
    else null
    Box(Modifier.padding(horizontal = 14.dp)) {
        // The grade callback omits slot from its keys because it never passes slot; the other
        // callbacks rebuild when the slot changes.
        StudentRow(
            serial = serial,
            entry = entry,
            paper = paper,
            value = value,
            splitInfo = splitInfo,
            stacked = pane == MarksPane.Stacked && !inlineRows,
            editable = state.editable,
            coScholasticGrades = state.coScholasticGrades,
            isLast = index == entries.lastIndex,
            errorText = state.errorFor(entry.studentId, paper.id, slot),
            previousMarks = state.previousMarksFor(entry.studentId),
            countsAs = state.countsAsFor(entry.studentId),
            onMarksChange = remember(onIntent, entry, paper, slot) {
                { v -> marksEdited(onIntent, entry, paper, slot, v) }
            },
            onGradeChange = remember(onIntent, entry, paper) {
                { g -> gradeEdited(onIntent, entry, paper, g) }
            },
            onToggleAbsent = remember(onIntent, entry, paper, slot) {
                { onIntent(MarksEntryIntent.AbsentToggled(entry.studentId, paper.id, slot)) }
            },
            onStateChange = remember(onIntent, entry, paper, slot) {
                { s -> stateEdited(onIntent, entry, paper, slot, s) }
            },
            onRequestGrace = remember(onIntent, entry, paper, slot) {
                { onIntent(MarksEntryIntent.GraceRequested(MarkCell(entry.studentId, paper.id, slot))) }
            },
            failing = run {
                // Graded-only and split papers are never flagged as failing; only plain papers are
                // compared with their pass mark.
                if (paper.gradedOnly || paper.isSplit) false else {
                    val v = state.valueOf(entry.studentId, paper.id, slot)
                    // Blank or non-numeric marks or pass mark parse to null and leave the row
                    // unflagged; "32.5" against "33" fails, "33" does not.
                    val got = v.marks.toDoubleOrNull()
                    val pass = paper.passMarks.toDoubleOrNull()
                    got != null && pass != null && got < pass
                }
            },
            passLabel = paper.passMarks.trimZeroes(),
        )
    }
}
