/*
 * Renders a bottom sheet where the user picks classes or teachers and starts a bulk timetable
 * print. Everything on screen comes from one TimetableHomeState snapshot, and every action goes
 * out as a TimetableHomeIntent. PrintTimetablesSheet wraps PrintTimetablesBody in a modal sheet.
 * The body switches between the class list and the teacher list on printTarget. Rows, the
 * select-all checkbox and the buttons never change state themselves; they only send intents. While
 * state.printing is true, the target switch and all checkboxes are disabled and the print button
 * shows its loading label.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ClassCoverage
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Bulk print sheet for timetables: picks classes or teachers, whose
 * timetables print one page each in one document.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintTimetablesSheet(state: TimetableHomeState, onIntent: (TimetableHomeIntent) -> Unit) {
    // With skipPartiallyExpanded set to true, the sheet opens fully expanded and has no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping the sheet away or tapping the scrim sends the same ClosePrint intent as the Cancel
    // button, so both ways of closing go through one handler.
    ModalBottomSheetV2(onDismissRequest = { onIntent(TimetableHomeIntent.ClosePrint) }, sheetState = sheetState) {
        PrintTimetablesBody(state, onIntent)
    }
}

/**
 * This is public and separate from the sheet, so the previews below can render the content without
 * the modal container.
 */
@Composable
fun PrintTimetablesBody(state: TimetableHomeState, onIntent: (TimetableHomeIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The flag is read once here, so the target switch, the list rows and the print button all
    // change together when a print starts or ends.
    val running = state.printing
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Print timetables", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text("One page each, in one document.", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)

        AppSegmentedControl(
            options = listOf("Classes" to PrintTarget.Classes, "Teachers" to PrintTarget.Teachers),
            selected = state.printTarget,
            onSelect = { onIntent(TimetableHomeIntent.SelectPrintTarget(it)) },
            enabled = !running,
        )

        SelectAllRow(state, onIntent)
        HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))

        // Order matters here. For teachers, loading is checked before emptiness, so an empty list
        // that is still loading shows the shimmer instead of the empty message. Classes have no
        // loading branch, so an empty class list shows its message at once. The else branch is
        // reached only for the Teachers target with a non-empty list that is not loading.
        when {
            state.printTarget == PrintTarget.Teachers && state.teachersLoading ->
                Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(rows = 3) }
            state.printTarget == PrintTarget.Teachers && state.teachers.isEmpty() ->
                EmptyLine("No teaching staff yet. Add staff before printing their timetables.")
            state.printTarget == PrintTarget.Classes && state.classes.isEmpty() ->
                EmptyLine("No classes in this academic year yet.")
            state.printTarget == PrintTarget.Classes ->
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    // Keying rows by classId keeps each row's identity tied to its class if the
                    // list changes order.
                    items(state.classes, key = { it.classId }) { klass ->
                        ClassRow(klass, klass.classId in state.printClassIds, running) {
                            onIntent(TimetableHomeIntent.TogglePrintClass(klass.classId))
                        }
                    }
                }
            else ->
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    items(state.teachers, key = { it.teacherId }) { teacher ->
                        TeacherRow(teacher, teacher.teacherId in state.printTeacherIds, running) {
                            onIntent(TimetableHomeIntent.TogglePrintTeacher(teacher.teacherId))
                        }
                    }
                }
        }

        // The print button takes the remaining width through weight, while Cancel is only as wide
        // as its label.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            AppButton(
                label = printLabel(state),
                onClick = { onIntent(TimetableHomeIntent.RunPrint) },
                modifier = Modifier.weight(1f),
                enabled = state.canRunPrint,
                loading = running,
                loadingLabel = "Preparing",
            )
            AppButton(
                label = "Cancel",
                onClick = { onIntent(TimetableHomeIntent.ClosePrint) },
                variant = AppButtonVariant.Text,
                fullWidth = false,
            )
        }
    }
}

/**
 * Builds the label from printCount and uses the singular noun when the count is one. For example,
 * a count of 0 gives "Print", 1 class gives "Print 1 class", and 3 teachers give "Print 3
 * teachers".
 */
private fun printLabel(state: TimetableHomeState): String {
    val n = state.printCount
    if (n == 0) return "Print"
    val noun = when (state.printTarget) {
        PrintTarget.Classes -> if (n == 1) "class" else "classes"
        PrintTarget.Teachers -> if (n == 1) "teacher" else "teachers"
    }
    return "Print $n $noun"
}

@Composable
private fun SelectAllRow(state: TimetableHomeState, onIntent: (TimetableHomeIntent) -> Unit) {
    // total counts the list for the current target. When it is zero, the select-all checkbox is
    // disabled.
    val total = if (state.printTarget == PrintTarget.Classes) state.classes.size else state.teachers.size
    val label = if (state.printTarget == PrintTarget.Classes) "All classes" else "All teachers"
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = state.allPrintSelected,
            onCheckedChange = { onIntent(TimetableHomeIntent.ToggleAllPrint) },
            modifier = Modifier.size(24.dp),
            enabled = total > 0 && !state.printing,
        )
        Spacer(Modifier.width(12.dp))
        Text("$label ($total)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.weight(1f))
        Text("${state.printCount} selected", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun ClassRow(klass: ClassCoverage, checked: Boolean, printing: Boolean, onToggle: () -> Unit) {
    val title = klass.displayName
    // listOfNotNull drops a null scheduleName, so the subtitle is either "scheduleName · coverage"
    // or just the coverage text, such as "Complete". coverageLine never returns null.
    val subtitle = listOfNotNull(klass.scheduleName, coverageLine(klass)).joinToString(" · ")
    PickerRow(title = title, subtitle = subtitle, checked = checked, printing = printing, onToggle = onToggle)
}

/**
 * Zero teaching periods is checked first, so such a class reads "No periods" rather than "Not
 * started". A class where filled is at least teachingPeriods reads "Complete", and that includes
 * over-filled classes. For example, filled 12 with teachingPeriods 30 gives "12 of 30 periods".
 */
private fun coverageLine(klass: ClassCoverage): String = when {
    klass.teachingPeriods == 0 -> "No periods"
    klass.filled == 0 -> "Not started"
    klass.filled >= klass.teachingPeriods -> "Complete"
    else -> "${klass.filled} of ${klass.teachingPeriods} periods"
}

@Composable
internal fun TeacherRow(teacher: PrintableTeacher, checked: Boolean, printing: Boolean, onToggle: () -> Unit) {
    PickerRow(
        title = teacher.name,
        subtitle = teacher.designation,
        checked = checked,
        printing = printing,
        onToggle = onToggle,
    )
}

@Composable
private fun PickerRow(title: String, subtitle: String?, checked: Boolean, printing: Boolean, onToggle: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the checkbox responds to taps; the row itself is not clickable. onCheckedChange
        // ignores the new value and just calls onToggle.
        Checkbox(checked = checked, onCheckedChange = { onToggle() }, modifier = Modifier.size(24.dp), enabled = !printing)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun EmptyLine(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(vertical = 20.dp))
}

// region Preview sample data

fun samplePrintState(target: PrintTarget = PrintTarget.Classes): TimetableHomeState {
    // Selects every sample class with at least one filled period, and teachers 1 and 2 of the
    // three, so the previews show a partial selection with a non-zero count.
    val base = sampleHomeState()
    return base.copy(
        printOpen = true,
        printTarget = target,
        printClassIds = base.classes.filter { it.filled > 0 }.map { it.classId }.toSet(),
        printTeacherIds = setOf(1L, 2L),
        teachers = listOf(
            PrintableTeacher(1L, "Asha Verma", "Teacher"),
            PrintableTeacher(2L, "Kavita Nair", "Teacher"),
            PrintableTeacher(3L, "Ritu Kapoor", "Teacher"),
        ),
    )
}

/**
 * Each preview passes an empty lambda as onIntent, so taps do nothing. Together the previews cover
 * both targets and the dark theme.
 */
@Preview @Composable
private fun PrintTimetablesClassesPreview() = AppTheme(dark = false) { PrintTimetablesBody(samplePrintState(PrintTarget.Classes)) {} }

@Preview @Composable
private fun PrintTimetablesTeachersPreview() = AppTheme(dark = false) { PrintTimetablesBody(samplePrintState(PrintTarget.Teachers)) {} }

@Preview @Composable
private fun PrintTimetablesDarkPreview() = AppTheme(dark = true) {
    PrintTimetablesBody(samplePrintState(PrintTarget.Classes)) {}
}

/**
 * Renders the classes body under the FontScalePreviews annotation, which checks the layout at the
 * font scales that annotation defines.
 */
@FontScalePreviews
@Composable
private fun PrintTimetablesFontScalePreview() = AppTheme(dark = false) { PrintTimetablesBody(samplePrintState(PrintTarget.Classes)) {} }

// endregion
