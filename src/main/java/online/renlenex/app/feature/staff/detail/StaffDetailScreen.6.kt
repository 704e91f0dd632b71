package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowWidthSizeClass
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.theme.extendedColors

/** Cards stack in one column on a compact window; on an expanded one they sit in two columns. */
@Composable
private fun TwoColumns(
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
    single: @Composable () -> Unit,
) {
    if (currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the width left after the 16dp gap evenly between the two
            // columns.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) { left() }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) { right() }
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) { single() }
    }
}

/**
 * Blank or whitespace-only values become null, so they count as absent.
 */
private fun String?.nonBlank(): String? = this?.takeIf { it.isNotBlank() }

@Composable
private fun AppLoginCard(teacher: EmployeeDetail, user: AppUser, onUserIntent: (UsersIntent) -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    DetailSection(title = "App login") {
        AppLoginContent(user, tints, onUserIntent)
    }
}

@Composable
private fun ContactCard(teacher: EmployeeDetail) {
    val person = teacher.person
    val email = person.email.nonBlank()
    // A long email gets its own full-width row so it reads in full rather than truncating.
    val emailOwnRow = email != null && email.length > 22
    val contact = buildList {
        person.phone.nonBlank()?.let { add("Mobile" to it) }
        // A long email is left out of this list because it is passed separately for its own row,
        // so it never shows twice.
        if (email != null && !emailOwnRow) add("Email" to email)
    }
    val address = person.address.nonBlank()
    // The whole card is skipped when there is no phone, email or address.
    if (contact.isEmpty() && email == null && address == null) return

    val scheme = MaterialTheme.colorScheme
    DetailSection("Contact & address") {
        ContactContent(contact, emailOwnRow, email, address, scheme)
    }
}

@Composable
private fun WorkTab(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onEdit: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    librarySection: @Composable () -> Unit,
) {
    // Each card is a lambda so one definition serves both layouts, and each renders nothing when
    // its own condition fails.
    val attendance: @Composable () -> Unit = {
        state.attendance?.let { AttendanceCard(it) }
    }
    val subjects: @Composable () -> Unit = { SubjectsCard(teacher, onEdit) }
    val timetable: @Composable () -> Unit = {
        if (teacher.isTeacher()) TimetableCard(teacher.employee.id, state.canEditTimetable, onTimetable, onArrangeCover)
    }
    val library: @Composable () -> Unit = { if (state.canSeeLibrary) librarySection() }

    val hasAttendance = state.attendance != null
    val hasTimetable = teacher.isTeacher()
    val hasLibrary = state.canSeeLibrary
    // Only attendance, timetable and library count here, since the subjects card is always built;
    // when none of the three applies, a placeholder card replaces the whole layout.
    if (!hasAttendance && !hasTimetable && !hasLibrary) {
        DetailSection("Work") {
            Text(
                "No timetable or subjects to show.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }
    // The single column keeps the same order as the two columns read left then right.
    TwoColumns(
        left = { attendance(); subjects() },
        right = { timetable(); library() },
        single = { attendance(); subjects(); timetable(); library() },
    )
}

@Composable
private fun AttendanceCard(summary: AttendanceSummary) {
    val scheme = MaterialTheme.colorScheme
    val success = MaterialTheme.extendedColors.success
    // percent arrives as text, so an unparsable value leaves fraction null; a parsed one is scaled
    // and clamped, so "87.5" gives 0.875 and "120" gives 1.
    val fraction = summary.percent.toFloatOrNull()?.let { (it / 100f).coerceIn(0f, 1f) }
    DetailSection(
        title = "Attendance this month",
        trailing = {
            AttendanceTrailing(summary, scheme)
        },
    ) {
        AttendanceContent(scheme, summary, fraction, success)
    }
}

@Composable
private fun SubjectsCard(teacher: EmployeeDetail, onEdit: () -> Unit) {
    val navy = MaterialTheme.extendedColors.tints.navy
    DetailSection(
        title = "Subjects",
        action = "Edit" to onEdit,
    ) {
        SubjectsContent(teacher, navy)
    }
}

@Composable
private fun TimetableCard(
    teacherId: Long,
    canArrangeCover: Boolean,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
) {
    DetailSection("Timetable") {
        TimetableContent(onTimetable, teacherId, canArrangeCover, onArrangeCover)
    }
}
