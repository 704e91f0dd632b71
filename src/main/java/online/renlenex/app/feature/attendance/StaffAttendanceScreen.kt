package online.renlenex.app.feature.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.STAFF_ATTENDANCE_STATUSES
import online.renlenex.app.domain.model.attendanceStatusLabel
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel

/** Staff roll call for a day: status and check-in/out times per staff member. */
@Composable
fun StaffAttendanceScreen(
    onBack: () -> Unit,
    viewModel: StaffAttendanceViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(Unit) { viewModel.effects.collect(StaffAttendanceEffectCollector(snackbar)) }
    StaffAttendanceContent(state, isEffectivelyOffline = false, viewModel::onIntent, onBack, snackbar)
}

@Composable
fun StaffAttendanceContent(
    state: StaffAttendanceState,
    isEffectivelyOffline: Boolean,
    onIntent: (StaffAttendanceIntent) -> Unit,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    Scaffold(
        topBar = { AppPageTopBar(title = "Staff attendance", onBack = onBack, subtitle = rollCallDayLabel(state.date)) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            if (state.rows.isNotEmpty()) {
                AppButton(
                    text = if (state.alreadyRecorded) "Update attendance" else "Save attendance",
                    onClick = { onIntent(StaffAttendanceIntent.Save) },
                    enabled = state.canSave && !isEffectivelyOffline,
                    loading = state.saving,
                    modifier = Modifier.padding(16.dp),
                )
            }
        },
    ) { padding ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
            val wide = maxWidth >= 840.dp
            LazyColumn(Modifier.fillMaxSize()) { rosterSection(state, onIntent, wide) }
        }
    }
}

private fun LazyListScope.rosterSection(state: StaffAttendanceState, onIntent: (StaffAttendanceIntent) -> Unit, wide: Boolean) {
    item {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { onIntent(StaffAttendanceIntent.PrevDay) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous day") }
            Text(rollCallDayLabel(state.date), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            IconButton(onClick = { onIntent(StaffAttendanceIntent.NextDay) }, enabled = state.date < attendanceToday()) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next day")
            }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = { onIntent(StaffAttendanceIntent.MarkAllPresent) }, enabled = state.rows.isNotEmpty()) { Text("All present") }
            }
        }
    }
    state.errorMessage?.let { message ->
        item {
            AppNoticePanel(title = "Couldn't load the staff list", body = message)
            TextButton(onClick = { onIntent(StaffAttendanceIntent.Retry) }, Modifier.padding(horizontal = 16.dp)) { Text("Retry") }
        }
    }
    state.closed?.let { closed ->
        item { AppNoticePanel(title = "School closed — ${closed.name}", body = "Staff start as week off. Change anyone who came in.") }
    }
    if (state.loading) {
        item { RollShimmer() }
        return
    }
    if (state.rows.isEmpty() && state.errorMessage == null) {
        item { InfoLine("No active staff yet. Add staff first to take their attendance.") }
        return
    }
    item {
        AttendanceRecordedStrip(state.alreadyRecorded, wide)
        AttendanceLegend(STAFF_ATTENDANCE_STATUSES, wide)
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            STAFF_ATTENDANCE_STATUSES.forEach { s ->
                state.tally[s]?.let { SummaryStat(it.toString(), attendanceStatusLabel(s), attendanceStatusColor(s)) }
            }
        }
    }
    if (wide) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) {
                HeaderCell("Name", 2f)
                HeaderCell("Status", 3f)
                HeaderCell("In", 1f)
                HeaderCell("Out", 1f)
            }
        }
        items(state.rows.size, key = { state.rows[it].employeeId }) { index ->
            with(WideStaffRosterItem(state.rows, onIntent, MaterialTheme.colorScheme)) { invoke(index) }
        }
    } else {
        items(state.rows.size, key = { state.rows[it].employeeId }, itemContent = compactStaffRosterItem(state.rows, onIntent))
    }
}

/** One staff member on the compact roster: name, status pills and the two times. */
@Composable
fun StaffCard(row: StaffMarkRow, onStatus: (String) -> Unit, onCheckIn: (String) -> Unit, onCheckOut: (String) -> Unit) {
    AppFlatCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            StaffName(row)
            StatusSelector(STAFF_ATTENDANCE_STATUSES, row.status, onStatus, fillWidth = true)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AppTextField(value = row.checkIn, onValueChange = onCheckIn, label = "In", placeholder = "09:00", modifier = Modifier.weight(1f))
                AppTextField(value = row.checkOut, onValueChange = onCheckOut, label = "Out", placeholder = "16:00", modifier = Modifier.weight(1f))
            }
        }
    }
}

/** One staff member as a row of the wide roster table. */
@Composable
fun WideStaffTableRow(row: StaffMarkRow, onStatus: (String) -> Unit, onCheckIn: (String) -> Unit, onCheckOut: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(2f)) { StaffName(row) }
        Row(Modifier.weight(3f)) { StatusSelector(STAFF_ATTENDANCE_STATUSES, row.status, onStatus) }
        AppTextField(value = row.checkIn, onValueChange = onCheckIn, placeholder = "09:00", modifier = Modifier.weight(1f))
        AppTextField(value = row.checkOut, onValueChange = onCheckOut, placeholder = "16:00", modifier = Modifier.weight(1f))
    }
}

@Composable
private fun StaffName(row: StaffMarkRow) {
    Text(row.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    Text(
        "${row.designation} · ${row.employeeNo}",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
    )
}

/** A sample roll call for the previews. */
internal fun sampleState() = StaffAttendanceState(
    loading = false,
    rows = listOf(
        StaffMarkRow(1, "Priya Sharma", "EMP-1-00001", "Teacher", null, "PRESENT", "08:50", "15:40"),
        StaffMarkRow(2, "Rahul Mehta", "EMP-1-00002", "Teacher", null, "ABSENT", "", ""),
    ),
)
