package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.feature.students.detail.DetailShimmer
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

// Scaffold body: shows the loaded staff view, the loading shimmer or the error state.
@Suppress("LongParameterList", "LongMethod")
@Composable
private fun StaffDetailBody(
    state: StaffDetailState,
    padding: PaddingValues,
    tabs: List<StaffDetailTab>,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    onUserIntent: (StaffDetailIntent) -> Unit,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int,
) {
    // Background is applied before padding, so it also fills the area under the scaffold padding.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        val teacher = state.teacher
        // Order matters: a loaded teacher wins over isLoading, so a reload keeps the current
        // content on screen instead of the shimmer. The error shows only when there is no teacher
        // and no load running. When none of the three holds, the box stays empty.
        when {
            teacher != null -> StaffBody(state, teacher, tabs, onIntent, onEdit, onIssueCertificate, onTimetable, onArrangeCover, onUserIntent, paySection, librarySection, initialTab)
            // The shimmer gets the same tabs and canManageUsers flag that the screen state
            // carries.
            state.isLoading -> DetailShimmer(tabs, state.canManageUsers)
            state.errorMessage != null -> Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppBanner(message = state.errorMessage, type = AppBannerType.Error)
                Spacer(Modifier.height(16.dp))
                // Retry sends Load through onIntent, not onUserIntent.
                AppButton(text = "Retry", { onIntent(StaffDetailIntent.Load) }, variant = AppButtonVariant.Secondary, fullWidth = false)
            }
        }
    }
}

/**
 * Re-invokes [StaffDetailContent] with the same arguments.
 */
@Composable
private fun StaffDetailContentUpdate(
    state: StaffDetailState,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onBack: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    onUserIntent: (StaffDetailIntent) -> Unit,
    snackbar: SnackbarHostState,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int,
) {
    // Every argument passes through unchanged and in the same order.
    StaffDetailContent(state, onIntent, onEdit, onBack, onIssueCertificate, onTimetable, onArrangeCover, onUserIntent, snackbar, paySection, librarySection, initialTab)
}
