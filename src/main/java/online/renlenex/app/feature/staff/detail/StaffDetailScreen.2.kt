package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.users.UsersIntent

/**
 * Stateless staff detail body. [paySection] fills the salary tab and [librarySection] the library tab.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffDetailContent(
    state: StaffDetailState,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onBack: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit = {},
    onArrangeCover: (Long) -> Unit = {},
    onUserIntent: (UsersIntent) -> Unit,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
    paySection: @Composable () -> Unit = {},
    librarySection: @Composable () -> Unit = {
    },
    initialTab: Int = 0,
) {
    // The tab list depends on salary visibility, so a tab's index can change when canSeeSalary
    // changes.
    val tabs = tabsFor(state.canSeeSalary)
    // The error snackbar is shown only once a teacher has loaded. The effect is keyed on the
    // message, so the same message repeated without an intervening change is not shown again.
    if (state.teacher != null) {
        LaunchedEffect(state.errorMessage) {
            state.errorMessage?.let { snackbar.showSnackbar(it) }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(Heads.STAFF_DETAIL) }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, Labels.BACK) }
            }, actions = {
                if (state.canEdit) IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, Labels.EDIT) }
            })
        },
        snackbarHost = { SnackbarHost(snackbar) },
        // Only the horizontal content insets are applied.
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(WindowInsetsSides.Horizontal),
    ) { padding ->
        // Panel body is centred and capped at the shared tablet width.
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            Box(Modifier.fillMaxWidth().widthIn(max = Dim.TABLET_MAX_WIDTH)) {
                // Nothing is drawn under the top bar until a teacher is present.
                state.teacher?.let { teacher ->
                    StaffBody(state, teacher, tabs, onIntent, onEdit, onIssueCertificate, onTimetable, onArrangeCover, onUserIntent, paySection, librarySection, initialTab)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StaffBody(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    tabs: List<String>,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int,
) {
    // Saved across configuration changes. initialTab is read only on first composition, so later
    // changes to it are ignored.
    var tabIndex by androidx.compose.runtime.saveable.rememberSaveable { androidx.compose.runtime.mutableStateOf(initialTab) }
    // The active tab is chosen by label rather than by position. An index past the end of tabs
    // falls back to the details tab.
    val tabContent: @Composable () -> Unit = {
        when (tabs.getOrElse(tabIndex) { Heads.DETAILS }) {
            Heads.DETAILS -> {
                DetailTab(state, teacher, assignedUserId(state.linkedUser), onUserIntent, onEdit)
                // Timetable and cover shortcuts for this teacher.
                Spacer(Modifier.height(Dim.SPACE_MD))
                Row(horizontalArrangement = Arrangement.spacedBy(Dim.SPACE_SM)) {
                    OutlinedButton(onClick = { onTimetable(teacher.id) }) { Text(Labels.TIMETABLE) }
                    OutlinedButton(onClick = { onArrangeCover(teacher.id) }) { Text(Labels.ARRANGE_COVER) }
                }
            }
            // Salary visibility is checked again here, so paySection never renders without
            // permission.
            Heads.SALARY -> if (state.canSeeSalary) paySection() else {
            }
            Heads.LIBRARY -> librarySection()
            Heads.LEAVE -> LeaveTabSection(
                calendarLeaves = state.calendarLeaves,
                leaveQuota = state.leaveQuota,
                isLeaveLoading = state.isLeaveLoading,
                onRefreshCalendar = { onIntent(StaffDetailIntent.RefreshCalendar(teacher.id)) },
            )
            // An empty list shows a placeholder instead of an empty list.
            Heads.LEAVE_DECIDE -> if (state.leaveToDecide.isEmpty()) {
                EmptyState(title = Labels.NO_DATA)
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(Dim.SPACE_SM)) {
                    // Items are keyed by request id, and LazyColumn throws on duplicate keys, so
                    // ids must be unique.
                    items(state.leaveToDecide, key = { it.id }) { leave ->
                        LeaveRequestCard(
                            request = leave, modifier = Modifier.fillMaxWidth(),
                            onViewDetail = { id -> onUserIntent(UsersIntent.OpenDetail(id)) },
                            onDecide = { id, action -> onUserIntent(UsersIntent.DecideDialog(id, action)) })
                    }
                }
            }
            Heads.DOCUMENTS -> DocumentsTabSection(
                employeeId = teacher.id, canEdit = state.canEdit, state = state, onIntent = onIntent
            )
            Heads.CERTIFICATE -> IssueCertificateCard(onClick = onIssueCertificate)
        }
    }
    // The tab row stays fixed at the top; only the active tab's content scrolls.
    BoxWithConstraints(Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
        // Wider layouts at or above the tablet rail width get larger padding on both axes.
        val vPad = if (maxWidth >= Border.TABLET_RAIL) Dim.SPACE_LG else Dim.SPACE_MD
        val hPad = if (maxWidth >= Border.TABLET_RAIL) Dim.SPACE_XXL else Dim.GUTTER
        Column(Modifier.fillMaxSize().padding(vertical = vPad, horizontal = hPad).testTag(TestTag.STAFF_CONTENT)) {
            Text(teacher.teacherName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            subjectsLabel(teacher.subjects)?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Spacer(Modifier.height(Dim.SPACE_MD))
            // Only the indicator position is clamped; tabIndex keeps its saved value. coerceIn
            // throws when tabs is empty, because lastIndex is then -1.
            PrimaryTabRow(selectedTabIndex = tabIndex.coerceIn(0, tabs.lastIndex)) {
                tabs.forEachIndexed { idx, label ->
                    Tab(
                        selected = tabIndex == idx,
                        modifier = Modifier.semantics { role = Role.Tab },
                        onClick = { tabIndex = idx },
                        text = { Text(label) })
                }
            }
            // A single scroll state serves every tab, so the scroll offset carries over when
            // switching tabs.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = Dim.SPACE_SM)) {
                tabContent()
            }
        }
    }
}
