package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.DetailField
import online.renlenex.app.feature.students.detail.DetailFieldGrid

@Composable
private fun ColumnScope.contactDetails(
    contact: List<Pair<String, String?>>,
    emailOwnRow: Boolean,
    email: String?,
    address: String?,
    scheme: ColorScheme,
) {
    // An empty contact list skips the grid instead of drawing an empty one.
    if (contact.isNotEmpty()) DetailFieldGrid(contact)
    if (emailOwnRow) {
        // Callers must pass a non-null email whenever emailOwnRow is true, or the !! throws.
        DetailField("Email", email!!)
    }
    if (address != null) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The icon has no content description because the address text beside it carries the
            // meaning.
            Icon(
                Icons.Outlined.Place, null,
                modifier = Modifier.size(18.dp),
                tint = scheme.onSurfaceVariant,
            )
            Text(
                address,
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun attendanceSection(state: StaffDetailState) {
    state.attendance?.let { AttendanceCard(it) }
}

@Composable
private fun subjectsSection(teacher: EmployeeDetail, onEdit: () -> Unit) {
    // Non-teachers get no subjects card.
    if (teacher.isTeacher) SubjectsCard(teacher, onEdit)
}

@Composable
private fun timetableSection(
    teacher: EmployeeDetail,
    state: StaffDetailState,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
) {
    // Staff without a teacher id get no timetable card at all.
    teacher.teacherId?.let { TimetableCard(it, state.canArrangeCover, onTimetable, onArrangeCover) }
}

@Composable
private fun librarySection(state: StaffDetailState, content: @Composable () -> Unit) {
    if (state.canSeeLibrary) content()
}

@Composable
private fun attendanceAndSubjects(attendanceSection: @Composable () -> Unit, subjectsSection: @Composable () -> Unit) {
    attendanceSection()
    subjectsSection()
}

@Composable
private fun timetableAndLibrary(timetableSection: @Composable () -> Unit, librarySection: @Composable () -> Unit) {
    timetableSection()
    librarySection()
}

@Composable
private fun allSections(
    attendanceSection: @Composable () -> Unit, subjectsSection: @Composable () -> Unit,
    timetableSection: @Composable () -> Unit, librarySection: @Composable () -> Unit,
) {
    // Sections render in this fixed order, and each one decides for itself whether it draws
    // anything.
    attendanceSection()
    subjectsSection()
    timetableSection()
    librarySection()
}

// Whole-number percentage, or a dash while nothing has been marked.
@Composable
private fun RowScope.attendanceValue(summary: AttendanceSummary, scheme: ColorScheme) {
    // percent is text and is cut at the first dot, not rounded: "87.9" shows "87%", and "100" with
    // no dot stays "100%".
    val value = if (summary.marked == 0) "—" else "${summary.percent.substringBefore('.')}%"
    Text(value, style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.ExtraBold, color = scheme.onSurface)
}
