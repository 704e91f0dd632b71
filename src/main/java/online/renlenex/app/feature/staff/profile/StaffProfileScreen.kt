/*
 * Shows the signed-in staff member's profile and a month of their attendance, driven by
 * StaffProfileState from the view model. User actions go back as StaffProfileIntent values: Load
 * for retry, and PreviousMonth and NextMonth to move the attendance month. The profile and the
 * attendance have separate loading and error fields, so the attendance section renders and fails
 * on its own whatever happened to the profile. The stateless content function takes state and an
 * event callback, and the sample builders at the end supply data of the model types it shows.
 */
package online.renlenex.app.feature.staff.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.AttendanceDay
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.StaffProfile
import online.renlenex.app.domain.model.StaffProfileClass
import online.renlenex.app.feature.attendance.AttendanceSummaryCard
import online.renlenex.app.feature.attendance.attendanceToday
import online.renlenex.app.feature.staff.employeeNoLabel
import online.renlenex.app.feature.staff.roleLabel
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel

/** The signed-in staff member's own record: who they are, what they teach, their attendance by month. */
@Composable
fun StaffProfileScreen(viewModel: StaffProfileViewModel = koinViewModel()) {
    // collectAsState recomposes the screen on every new state the view model emits.
    val state by viewModel.state.collectAsState()
    // Every intent goes straight to the view model's onIntent, and the content keeps no state of
    // its own.
    StaffProfileContent(state = state, onEvent = viewModel::onIntent)
}

/**
 * Takes only state and a callback, so it can be rendered from any state value without a view
 * model.
 */
@Composable
fun StaffProfileContent(state: StaffProfileState, onEvent: (StaffProfileIntent) -> Unit) {
    // Width is capped at 840 dp, and the whole page scrolls as one column, attendance included.
    Column(
        Modifier.widthIn(max = 840.dp).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val profile = state.profile
        when {
            // The shimmer shows only when nothing has loaded yet. Once a profile exists, a reload
            // keeps showing it instead of a placeholder.
            state.isLoading && profile == null -> AppShimmerHost { AppRowsShimmer(rows = 4) }
            // Not loading and still no profile means the load failed. errorMessage may be null,
            // and Retry sends Load again.
            profile == null -> {
                AppNoticePanel(title = "Couldn't load your profile", body = state.errorMessage)
                TextButton(onClick = { onEvent(StaffProfileIntent.Load) }) { Text("Retry") }
            }
            else -> {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    PersonAvatar(profile.fullName, profile.photoUrl, size = 64.dp)
                    Column {
                        Text(profile.fullName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                        // Only non-null parts are joined with " · ". For example, a date that
                        // isoToDisplayDate can format becomes "Joined <date>", while a part that
                        // comes back null is dropped without leaving a stray separator.
                        Text(
                            listOfNotNull(
                                roleLabel(profile.designation),
                                employeeNoLabel(profile.employeeNo),
                                isoToDisplayDate(profile.joiningDate)?.let { "Joined $it" },
                            ).joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Section("Contact") {
                    // A null email or phone is shown as a sentence, not as an empty line.
                    Text(profile.email ?: "No email on record")
                    Text(profile.phone ?: "No phone on record")
                }
                // The Teaching card is hidden only when there are neither subjects nor classes,
                // and it shows if either list has entries.
                if (profile.subjects.isNotEmpty() || profile.classes.isNotEmpty()) {
                    Section("Teaching") {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { profile.subjects.forEach { AppGreyTag(it) } }
                        // Each class the person heads gets its own line with its label and student
                        // count.
                        profile.classes.forEach { Text("Class teacher of ${it.label} · ${it.studentCount} students") }
                    }
                }
            }
        }
        // The attendance header is outside the profile when-block, so it shows even while the
        // profile is loading or has failed.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("My attendance", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = { onEvent(StaffProfileIntent.PreviousMonth) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month") }
            val month = state.month
            // Previous is always enabled. Next is enabled only for a known month strictly before
            // the current one: for example, a July month with today in August enables it, but
            // August itself does not.
            IconButton(
                onClick = { onEvent(StaffProfileIntent.NextMonth) },
                enabled = month != null && (month.year < attendanceToday().year || month.month < attendanceToday().month),
            ) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month") }
        }
        val attendance = state.attendance
        when {
            // An existing summary stays on screen during a reload. The shimmer appears only when
            // there is no summary and a load is running, and anything else counts as a failure.
            attendance != null -> AttendanceSummaryCard(title = "Attendance", summary = attendance)
            state.isAttendanceLoading -> AppShimmerHost { AppRowsShimmer(rows = 3) }
            else -> AppNoticePanel(title = "Couldn't load your attendance", body = state.attendanceError)
        }
    }
}

/**
 * Wraps a titled group of rows in a full-width flat card with 18 dp padding and 8 dp spacing.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    AppFlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppCardHeading(title)
            content()
        }
    }
}

/** A teacher's own record and a month of her attendance, for the previews. */
internal fun sampleProfile() = StaffProfile(
    14, "EMP-1-00014", "TEACHER", "2021-04-01", "Meena", "Gupta", null, "meena@school.example", "9876500014",
    listOf("Math", "Science"), listOf(StaffProfileClass(5, "Class 5", "A", 34)),
)

/**
 * The day counts are consistent: 20 present + 1 absent + 1 late + 1 half day + 0 off = 23 marked,
 * which equals workingDays.
 */
internal fun sampleAttendance() = AttendanceSummary(
    "2026-08-01", "2026-08-31", present = 20, absent = 1, late = 1, halfDay = 1, off = 0, marked = 23, percent = "91.3",
    days = listOf(AttendanceDay("2026-08-03", "PRESENT"), AttendanceDay("2026-08-04", "ABSENT")), workingDays = 23,
)
