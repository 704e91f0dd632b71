package online.renlenex.app.feature.staff.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.feature.library.BorrowerLibraryCard
import online.renlenex.app.feature.payroll.StaffSalarySection
import online.renlenex.app.feature.students.detail.DetailMenuItem
import online.renlenex.app.feature.students.detail.DetailPageTopBar

@Composable
private fun StaffSalaryItem(
    employeeId: Long,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    // The handler is remembered per scope, so StaffSalarySection gets the same onAction across
    // recompositions while the scope stays the same.
    val onSalaryAction = remember(scope) {
        { action: String -> staffSalaryAction(scope, snackbar, action) }
    }
    StaffSalarySection(employeeId = employeeId, onAction = onSalaryAction)
}

@Composable
private fun StaffBorrowerCard(employeeId: Long) {
    // The library card is tied to the staff borrower type, using the employee id as the borrower
    // id.
    BorrowerLibraryCard(
        borrowerType = BorrowerType.STAFF,
        borrowerId = employeeId,
        { Text("Library") },
    )
}

@Composable
private fun StaffDetailHeader(
    state: StaffDetailState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    DetailPageTopBar(
        title = "Staff",
        description = state.teacher?.person?.fullName,
        onBack = onBack,
        onEdit = onEdit,
        items = listOf(
            DetailMenuItem(
                label = "Print ID card",
                icon = Icons.Outlined.Badge,
                onClick = remember(onIntent) {
                    { onIntent(StaffDetailIntent.PrintIdCard) }
                },
            ),
            DetailMenuItem(
                label = "Print appointment letter",
                icon = Icons.Outlined.Print,
                onClick = remember(onIntent) {
                    { onIntent(StaffDetailIntent.PrintAppointmentLetter) }
                },
            ),
        ),
    )
}

@Composable
private fun StaffDetailSnackbar(snackbarHostState: SnackbarHostState) {
    SnackbarHost(snackbarHostState)
}
