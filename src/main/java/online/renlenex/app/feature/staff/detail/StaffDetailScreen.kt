package online.renlenex.app.feature.staff.detail

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import online.renlenex.app.feature.users.UserSheetHost
import online.renlenex.app.feature.users.UsersViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Staff detail. Wires the staff view model's state to the content and hands the edit, back,
 * certificate, timetable and arrange-cover actions to the caller. The users view model's active
 * sheet is shown through the shared `UserSheetHost`.
 */
@Composable
fun StaffDetailScreen(
    employeeId: Long,
    onEdit: () -> Unit,
    onBack: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit = {},
    onArrangeCover: (Long) -> Unit = {},
    viewModel: StaffDetailViewModel = koinViewModel { parametersOf(employeeId) },
    usersViewModel: UsersViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val usersState by usersViewModel.state.collectAsState()
    // Remembered so recomposition keeps the same host; the content and the snackbar slot share it,
    // so messages raised from the slot show in the content's host.
    val snackbar = remember { SnackbarHostState() }
    // Launches from the snackbar slot are cancelled with this composition.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the collector starts once, is not restarted on recomposition, and is
    // cancelled when the screen leaves composition; every effect is received and dropped.
    LaunchedEffect(Unit) { viewModel.effects.collect { } }
    StaffDetailContent(
        state = state,
        onIntent = viewModel::onIntent,
        onEdit = onEdit,
        onOpenTimetable = onTimetable,
        onArrangeCover = onArrangeCover,
        onBack = onBack,
        onIssueCertificate = onIssueCertificate,
        onUserIntent = usersViewModel::onIntent,
        snackbar = snackbar,
        snackbarSlot = { staffDetailSnackbarSlot(employeeId, scope, snackbar) },
        footerSlot = { staffDetailFooterSlot(employeeId) },
    )
    // `UserSheetHost` for the users view model's active sheet; mounted only while a sheet is open.
    usersState.sheet?.let { sheet -> UserSheetHost(usersState, sheet, usersViewModel::onIntent) }
}
