/*
 * Shows the detail page for one school class. ClassDetailScreen collects the view model's state,
 * asks it to load, and passes the state and navigation callbacks to ClassDetailContent.
 * ClassDetailContent holds no state of its own and picks a loaded body, a shimmer or an error with
 * retry. ClassBody lays out a scrolling column whose fees card depends on canViewMoney.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.students.detail.DetailPageTopBar
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/**
 * The default viewModel() returns the ViewModel scoped to the nearest ViewModelStoreOwner, and
 * callers may pass their own instance instead.
 */
@Composable
fun ClassDetailScreen(
    classId: Long,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
    onTimetable: () -> Unit,
    onHomework: () -> Unit,
    viewModel: ClassDetailViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Keyed on classId, so Load is sent on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(classId) { viewModel.onIntent(ClassDetailIntent.Load) }
    ClassDetailContent(
        state = state,
        onIntent = viewModel::onIntent,
        onTimetable = onTimetable,
        onHomework = onHomework,
        canManage = canManage,
        canViewMoney = canViewMoney,
        onEdit = onEdit,
        onStudentClick = onStudentClick,
        onAddStudent = onAddStudent,
        onAssignStudent = onAssignStudent,
        onBack = onBack,
    )
}

/**
 * Everything comes in through parameters, so a hand-built state can drive it. onTimetable and
 * onHomework default to no-ops.
 */
@Composable
fun ClassDetailContent(
    state: ClassDetailState,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: () -> Unit = {},
    onHomework: () -> Unit = {},
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
) {
    // The Scaffold padding is applied after the background, so the background still fills the
    // whole area behind the bars.
    Scaffold(
        topBar = {
            // Edit action only for viewers who can manage classes.
            DetailPageTopBar("Classes", state.klass?.label, onBack, if (canManage) onEdit else null)
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Copying the class to a local lets the non-null check smart-cast it for the ClassBody
            // call.
            val klass = state.klass
            // Branch order matters. A loaded class wins over isLoading, so a reload keeps the
            // content instead of flashing the shimmer. If there is no class, no loading and no
            // error, the box stays empty.
            when {
                // Shimmer only while loading with no class yet.
                klass != null -> ClassBody(state, klass, canManage, canViewMoney, onEdit, onStudentClick, onAddStudent, onAssignStudent, onIntent, onTimetable, onHomework)
                state.isLoading -> ClassShimmer()
                state.errorMessage != null -> Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppBanner(state.errorMessage, AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    // Retry sends the same Load intent that the screen's launch effect sends.
                    AppButton("Retry", onClick = { onIntent(ClassDetailIntent.Load) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                }
            }
        }
    }
}

@Composable
private fun ClassBody(
    state: ClassDetailState,
    klass: SchoolClass,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: () -> Unit,
    onHomework: () -> Unit,
) {
    // Fees are shown only to viewers allowed to see money.
    val fees: @Composable () -> Unit = {
        if (canViewMoney) {
            FeesCard(klass)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
    ) {
        // When canViewMoney is false the lambda emits nothing and the column has no children.
        fees()
    }
}
