/*
 * Shows one student's report card inside a modal bottom sheet, as a single scrolling column that
 * runs from title, identity line, headline percentage and verdict chip down to per-subject rows,
 * co-scholastic grades, the teacher's remark and a printable-card button. Every value is read
 * straight from the ReportCard, and blocks whose data is null or empty are left out rather than
 * shown blank. The only state kept here is the remembered sheet and scroll state. The caller owns
 * the loading flag for the printable button and learns of taps and dismissal through the two
 * callbacks.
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
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.StatusChipV2

// The parent report-card sheet. Read-only card: one row per subject with its %, and a per-term
// line, plus a button to open the printable card. Pure presentation: it gets the [card] + the
// opening state and reports the printable tap.
@Composable
fun ParentReportCardSheet(
    card: ReportCard,
    openingPrintable: Boolean,
    onPrintable: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Color scheme read once for the muted secondary text; verdict tints come from extendedColors
    // instead.
    val scheme = MaterialTheme.colorScheme
    // Sheet state is remembered here, so closing the sheet is reported through onDismiss and the
    // caller decides whether to keep composing it.
    ModalBottomSheetV2(onDismiss = onDismiss, sheetState = rememberModalBottomSheetState()) {
        // spacedBy puts 10dp between every child, Spacers included, so each Spacer below adds to
        // that gap rather than replacing it.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Report card ${card.academicYear}",
                style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            // Class and section joined by a space; dropped entirely when both are missing or blank.
            val classSection = listOfNotNull(card.className, card.section).joinToString(" ").takeIf { it.isNotBlank() }
            // For example, a class of "7" with a null section gives classSection "7", and the line
            // reads "<student name> · 7".
            Text(listOfNotNull(card.studentName, classSection).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An incomplete card shows "—" for the numeral; otherwise the percentage. The
                // verdict chip maps PASS / FAIL / COMPARTMENT, anything else reads "Incomplete".
                Text(if (card.isIncomplete) "—" else "${card.percentage}%",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (card.showsVerdict) {
                    // Only reached when showsVerdict is true; the chosen tint colors the chip, for
                    // example FAIL uses the scheme's error color.
                    val (label, tint) = when (card.result) {
                        "PASS" -> "Pass" to MaterialTheme.extendedColors.tints.teal.onColorContainer
                        "FAIL" -> "Fail" to scheme.error
                        "COMPARTMENT" -> "Compartment" to MaterialTheme.extendedColors.tints.amber.onColorContainer
                        else -> "Incomplete" to scheme.onSurfaceVariant
                    }
                    StatusChipV2(label, tint)
                }
            }
            // One row for the at-a-glance marks: grade / rank-of-N / attendance% — only the
            // ones present are shown, joined by a middle dot.
            val meta = listOfNotNull(
                card.grade?.let { "Grade $it" },
                card.rank?.let { "Rank $it" + (card.classSize?.let { n -> " of $n" } ?: "") },
                card.attendancePercent?.let { "Attendance $it%" },
            )
            // With grade "A1", rank 3 and a null classSize, this reads "Grade A1 · Rank 3"; when
            // all three are null the Text still renders, with an empty string.
            Text(meta.joinToString(" · "), style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant)
            Spacer(Modifier.height(4.dp))
            // Each subject gets its own column: a name/grade/percent row, then its terms line,
            // then an 8dp trailing gap.
            card.subjects.forEach { s ->
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s.name, style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // The grade and its 8dp gap appear together; with no grade, the percentage
                        // sits directly after the weighted name.
                        s.grade?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant); Spacer(Modifier.size(8.dp)) }
                        Text("${s.percentage}%", style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold)
                    }
                    // Every subject builds its line from the same card-level exam list.
                    Text(s.termsLine(card.exams), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                    Spacer(Modifier.size(8.dp))
                }
            }
            // The heading appears only when there is at least one co-scholastic entry.
            if (card.coScholastic.isNotEmpty()) {
                Text("Co-scholastic", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                card.coScholastic.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(c.name, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        // A missing grade shows a dash, so the row still lines up.
                        Text(c.grade ?: "—", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            // Only a null remark hides this block; an empty remark still shows the heading.
            card.remark?.let {
                Text("Class teacher", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                Text(it, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(4.dp))
            }
            // The tap goes straight to onPrintable, and the spinner follows whatever
            // openingPrintable the caller passes in.
            AppButton("Open printable card", onPrintable, variant = AppButtonVariant.Secondary, loading = openingPrintable)
            // Leaves room under the button at the bottom of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}
