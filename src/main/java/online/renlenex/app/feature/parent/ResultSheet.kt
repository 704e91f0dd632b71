/*
 * Shows a mark sheet in a modal bottom sheet: a header, one row per subject, summary rows and an
 * optional verdict chip, then a button that opens a printable sheet. ResultSheet passes the
 * sheet's resultFormat string to SubjectRow for every line, and the same string decides which
 * Total rows appear. It does this through the ResultFormat helpers and direct comparisons with
 * "GRADE" and "PERCENT". percentText works out a per-subject percentage for PERCENT exams, and the
 * button forwards to onPrintable while openingPrintable drives its loading state.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.MarkSheetLine
import online.renlenex.app.domain.model.ResultFormat
import online.renlenex.app.domain.model.asMark
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.StatusChipV2

/**
 * The result (mark sheet) bottom-sheet: one row per subject, then
 * Total/Percentage/Grade as the result format allows, and the result chip
 * when the sheet shows a verdict.
 */
@Composable
fun ResultSheet(
    sheet: MarkSheet,
    openingPrintable: Boolean,
    onPrintable: () -> Unit,
    onDismiss: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    ModalBottomSheetV2(onDismiss, sheetState = rememberModalBottomSheetState()) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(sheet.examName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            // Only non-null parts are joined with " · ", so a missing roll number drops "Roll …"
            // entirely; a sheet with a student name and class but no roll reads as just those two
            // parts.
            Text(
                listOfNotNull(sheet.studentName, sheet.className, sheet.rollNo?.let { "Roll $it" })
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(4.dp))

            val rf = sheet.resultFormat
            // Subjects render in list order, each shaped by the same format string.
            sheet.lines.forEach { line -> SubjectRow(line, rf) }

            Spacer(Modifier.height(4.dp))
            // The Total row depends only on ResultFormat.showsMarks, so it still appears while the
            // sheet is incomplete.
            if (ResultFormat.showsMarks(rf)) {
                Total("Total", "${sheet.totalMarks.asMark()} / ${sheet.totalMaxMarks.asMark()}")
            }
            // Percentage and grade are withheld whenever the sheet is incomplete, whatever the
            // format.
            if (!sheet.isIncomplete) {
                // Percentage is hidden only for the exact string "GRADE", and the Grade row also
                // needs a non-null sheet.grade.
                if (rf != "GRADE") Total("Percentage", "${sheet.percentage}%")
                if (ResultFormat.usesGrades(rf)) sheet.grade?.let { Total("Grade", it) }
            }
            if (sheet.showsVerdict) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Result",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.weight(1f))
                    // Any result other than the three known strings, including null, falls through
                    // to a neutral "Incomplete" chip.
                    val (label, tone) = when (sheet.result) {
                        "PASS" -> "Pass" to MaterialTheme.extendedColors.tints.teal.onColorContainer
                        "FAIL" -> "Fail" to scheme.error
                        "COMPARTMENT" -> "Compartment" to MaterialTheme.extendedColors.tints.amber.onColorContainer
                        else -> "Incomplete" to scheme.onSurfaceVariant
                    }
                    StatusChipV2(label, tone)
                }
            }
            // This note depends on isIncomplete alone, so it can appear with or without the
            // verdict row.
            if (sheet.isIncomplete) {
                Text(
                    "Some subjects haven't been marked yet. The school will update this.",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(8.dp))
            AppButton(
                label = "Open printable sheet",
                onClick = onPrintable,
                variant = AppButtonVariant.Secondary,
                isLoading = openingPrintable,
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** One subject row, shaped by the exam's resultFormat. */
@Composable
private fun SubjectRow(line: MarkSheetLine, resultFormat: String = "MARKS_GRADE") {
    val scheme = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth()) {
        Text(line.subjectName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        line.partsLine?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Order matters: absence is checked before missing marks, so an absent subject with no
            // marks reads "Absent" rather than "Not marked yet". GRADE exams get empty text here,
            // leaving only the grade on the right.
            val right = when {
                line.isAbsent -> "Absent"
                line.marks == null -> "Not marked yet"
                resultFormat == "GRADE" -> ""
                resultFormat == "PERCENT" -> percentText(line)
                else -> "${line.marks.asMark()} / ${line.maxMarks.asMark()}"
            }
            Text(
                right,
                style = MaterialTheme.typography.bodySmall,
                color = if (line.isAbsent) scheme.error else scheme.onSurfaceVariant,
            )
            Spacer(Modifier.weight(1f))
            // A grade appears only when the format uses grades and the line actually carries one.
            if (ResultFormat.usesGrades(resultFormat)) {
                line.grade?.let { Text(it, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium) }
            }
        }
        Spacer(Modifier.size(6.dp))
    }
}

/**
 * A label and value row, with the weighted spacer pushing the value to the right edge.
 */
@Composable
private fun Total(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/** Subject percentage for a PERCENT-format exam (1 dp). */
private fun percentText(line: MarkSheetLine): String {
    val m = line.marks ?: return "—"
    val mm = m.toDoubleOrNull() ?: return "—"
    // A maximum that is unparsable, zero or negative yields a dash, which avoids dividing by zero.
    val mx = line.maxMarks.toDoubleOrNull()?.takeIf { it > 0 } ?: return "—"
    // Scaling by 1000, rounding, then dividing by 10 keeps one decimal place. For example, 37 of
    // 45 gives 822.2…, which rounds to 822 and becomes 82.2.
    val pct = kotlin.math.round(mm * 1000.0 / mx) / 10.0
    // Whole results drop the ".0": 45 of 50 gives 90.0, shown as "90%", while 82.2 stays "82.2%".
    return (if (pct % 1.0 == 0.0) pct.toLong().toString() else pct.toString()) + "%"
}
