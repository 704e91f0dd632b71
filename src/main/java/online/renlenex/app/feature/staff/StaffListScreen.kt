package online.renlenex.app.feature.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.feature.dashboard.AbsentStaffSheetHost
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun StaffListScreen(
    wide: Boolean,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)? = null,
    onIdCards: (() -> Unit)? = null,
    pageTitle: Boolean = false,
    onArrangeCover: ((Long) -> Unit)? = remember { { _: Long -> } },
    viewModel: StaffListViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The retry lambda is remembered per view model, so recompositions hand RefreshOnRequest the
    // same instance while the view model is unchanged.
    RefreshOnRequest(remember(viewModel) { { viewModel.onIntent(StaffListIntent.Retry) } })
    StaffListContent(
        state = state, wide = wide,
        onIntent = viewModel::onIntent, onAdd = onAdd, onStaffClick = onStaffClick,
        onBulkUpload = onBulkUpload,
        onIdCards = onIdCards,
        pageTitle = pageTitle,
    )
    // Absent-staff sheet, shown while the state holds one.
    val absentStaff = state.absentStaff
    if (absentStaff != null) {
        // Dismissal goes through the view model, which is expected to clear absentStaff and so
        // remove the sheet.
        AbsentStaffSheetHost(
            absentStaff,
            remember(viewModel) { { viewModel.onIntent(StaffListIntent.AbsentStaffDismissed) } },
            onArrangeCover,
        )
    }
}

/**
 * The Staff directory for a pre-built [state]: the wide table or the compact list.
 */
@Composable
fun StaffListContent(
    state: StaffListState,
    wide: Boolean,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)? = null,
    onIdCards: (() -> Unit)? = null,
    pageTitle: Boolean = false,
) {
    // The compact list takes no bulk-upload or ID-card actions, so those two callbacks are dropped
    // when not wide.
    if (wide) WideStaffList(state, onIntent, onAdd, onStaffClick, onBulkUpload, onIdCards, pageTitle)
    else CompactStaffList(state, onIntent, onAdd, onStaffClick, pageTitle)
}

private const val SEARCH_HINT = "Name, employee no. or phone"

// Column weights of the wide directory table.
private const val COL_STAFF = 2.2f
/**
 * Weights are relative: they sum to 6.6, so the staff column gets a third of the row and role
 * about 15%.
 */
private const val COL_ROLE = 1.0f
private const val COL_EMP = 1.0f
private const val COL_SUBJECTS = 1.3f
private const val COL_LOGIN = 1.1f

/**
 * Sample rows cover a null second field, missing phones, empty subject lists and an inactive
 * status.
 */
private val sampleStaff = listOf(
    EmployeeSummary(1, 1, "EMP-1-00001", "Priya", "Sharma", "TEACHER", "ACTIVE", "9876543210", null, listOf("Math", "Science"), true),
    EmployeeSummary(2, 2, "EMP-1-00002", "Rahul", "Mehta", "TEACHER", "ACTIVE", null, null, listOf("English")),
    EmployeeSummary(3, null, "EMP-1-00003", "Sunita", "Rao", "Principal", "ACTIVE", "9876500001", null, emptyList(), true),
    EmployeeSummary(4, 4, "EMP-1-00004", "Vikram", "Singh", "TEACHER", "INACTIVE", null, null, emptyList()),
)
// Dashboard summary with wide placeholder values, used for sizing.
private val TODAY_SIZING_SAMPLE = DashboardSummary(
    0L, 888L, null, null, null, null,
    0L, 0L, 0L, 0L, 0L, 0L,
    8888L, 0L, 8888L, 8888L,
)
