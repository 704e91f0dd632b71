/*
 * Renders two parts of a class's detail view as rows inside a column: a timetable summary and a
 * short list of recent homework. Both build their rows from the shared DetailRow, DetailBadge and
 * DetailLink pieces, tinted with the given colour families.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.core.util.isoToRelativeDate
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.theme.ColorFamily

@Composable
private fun ColumnScope.TimetableContent(
    state: ClassDetailState,
    navy: ColorFamily,
    onTimetable: () -> Unit,
) {
    // Any unassigned count of zero or below shows "Every period has a teacher"; the "Open" link
    // just invokes onTimetable.
    DetailRow(
        headline = "${state.timetableFilled} of ${state.timetablePeriods} periods filled",
        supporting = if (state.timetableUnassigned > 0)
            "${state.timetableUnassigned} with no teacher yet" else "Every period has a teacher",
        leading = {
            DetailBadge(Icons.Outlined.CalendarMonth, navy)
        },
        trailing = {
            DetailLink(label = "Open", onClick = onTimetable)
        },
    )
}

/** Shows at most four homework entries, followed by a count of the ones left out. */
@Composable
private fun ColumnScope.HomeworkContent(entries: List<Homework>, scheme: ColorScheme, plum: ColorFamily) {
    // With no entries, only this message appears, since the loop and the count below then draw
    // nothing.
    if (entries.isEmpty()) {
        Text("Nothing set in the last week.", style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant)
    }
    // The headline keeps only the body's first line, so a multi-line note reads as "Maths · first
    // line".
    entries.take(4).forEach { hw ->
        val what = "${hw.subjectName} · ${hw.body.lineSequence().firstOrNull().orEmpty()}"
        // listOfNotNull drops a null poster or due date, and each date falls back to its raw ISO
        // text when relative conversion returns null.
        val meta = listOfNotNull(hw.postedByName,
            isoToRelativeDate(hw.assignedOn) ?: hw.assignedOn,
            hw.dueOn?.let { "due ${isoToRelativeDate(it) ?: it}" },
        ).joinToString(" · ")
        DetailRow(headline = what, supporting = meta, leading = {
            DetailBadge(Icons.Outlined.EditNote, plum)
        })
    }
    // For six entries, four rows show followed by "and 2 more".
    if (entries.size > 4) {
        Text("and ${entries.size - 4} more", style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant)
    }
}
