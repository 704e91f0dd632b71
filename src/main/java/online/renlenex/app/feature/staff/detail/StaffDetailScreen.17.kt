package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.HeroChip
import online.renlenex.app.theme.ColorFamily

// This file holds a part of the staff detail screen's top-level functions: the
// inner content blocks of the attendance, subjects and timetable cards.

@Composable
private fun ColumnScope.attendanceCardContent(
    scheme: ColorScheme,
    summary: AttendanceSummary,
    fraction: Float?,
    success: ColorFamily,
) {
    // The track and the fill share an 8dp height and 4dp corners, so both bars end in matching
    // rounded caps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(scheme.surfaceContainerHigh),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill is drawn only when a fraction is given and at least one day is marked;
        // otherwise only the grey track shows. Its width is that share of the track, so 0.75 fills
        // three quarters.
        if (fraction != null && summary.marked > 0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(success.color),
            )
        }
    }
    // Zero counts are left out of the summary. For example, present 18, marked 20, absent 2 and
    // late 0 reads "18 of 20 days · 2 absent".
    val summaryText = if (summary.marked == 0) "Not marked yet this month" else buildList {
        add("${summary.present} of ${summary.marked} days")
        if (summary.absent > 0) add("${summary.absent} absent")
        if (summary.late > 0) add("${summary.late} late")
        if (summary.halfDay > 0) add("${summary.halfDay} half day")
    }.joinToString(" · ")
    Text(
        text = summaryText,
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

@Composable
private fun ColumnScope.subjectsCardContent(teacher: EmployeeDetail, navy: ColorFamily) {
    // An empty subject list shows a placeholder line instead of an empty chip row.
    if (teacher.subjects.isEmpty()) {
        Text(
            text = "No subjects assigned.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (subject in teacher.subjects) {
                HeroChip(label = subject, container = navy.colorContainer, content = navy.onColorContainer)
            }
        }
    }
}

@Composable
private fun FlowRowScope.timetableCardActions(
    onTimetable: (Long) -> Unit,
    teacherId: Long,
    canArrangeCover: Boolean,
    onArrangeCover: (Long) -> Unit,
) {
    DetailOutlinedButton("Open timetable", Icons.Outlined.CalendarMonth) {
        onTimetable(teacherId)
    }
    // The cover button appears only when the caller allows it. Both buttons pass the same teacher
    // id.
    if (canArrangeCover) {
        DetailOutlinedButton("Arrange cover", Icons.Outlined.SwapHoriz) {
            onArrangeCover(teacherId)
        }
    }
}
