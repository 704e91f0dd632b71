package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer

// Top bar; the "Add fee head" action only appears once the plan has loaded without error.
@Composable
private fun FeePlanTopBar(
    onBack: () -> Unit,
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // A blank academic year drops the subtitle entirely instead of showing a dangling separator.
    AppPageTopBar(
        title = "Fee plan",
        onBack = onBack,
        subtitle = state.academicYear.takeIf { it.isNotBlank() }?.let { "$it · every class's fees" },
        eyebrow = "Fees",
        actions = {
            if (!state.isLoading && state.loadError == null) {
                // remember keeps one action lambda while onIntent is unchanged, so recomposition
                // hands the button the same instance.
                AppHeaderButton(
                    action = AppPageAction("Add fee head", Icons.Outlined.Add, remember(onIntent) { { onIntent(FeePlanIntent.AddColumnClicked) } }),
                )
            }
        },
    )
}

@Composable
private fun FeePlanBottomBar(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit) {
    SaveBar(state, onIntent)
}

// Body switches between a loading shimmer, the load error and the plan itself.
@Composable
private fun FeePlanPaddedContent(
    state: FeePlanState,
    onBack: () -> Unit,
    onIntent: (FeePlanIntent) -> Unit,
    padding: PaddingValues,
) {
    // The background is applied before the padding, so it also fills the inset area under the
    // bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Loading is checked before the error, so a leftover error stays hidden while a reload
        // runs.
        when {
            state.isLoading -> Box(Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
                // A fixed six placeholder rows stand in while loading.
                AppRowsShimmer(rows = 6, false)
            }
            state.loadError != null -> ErrorBody(message = state.loadError, onBack = onBack)
            else -> PlanBody(state = state, onIntent = onIntent)
        }
    }
}
