package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormTopBar

@Composable
private fun OptionalServicesTopBar(onBack: () -> Unit) {
    AppFormTopBar("Transport & hostel", onBack, "Optional services students opt into")
}

// Scaffold content: a skeleton while loading, an error banner on failure, otherwise the body.
@Composable
private fun OptionalServicesContent(
    viewModel: OptionalServicesViewModel,
    state: State<OptionalServicesState>,
    padding: PaddingValues,
) {
    // Background comes before the scaffold padding, so it also fills the area behind the bars.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Loading is checked first, so a stale loadError stays hidden while a reload is in
        // progress.
        if (state.value.isLoading) {
            AppFormSkeleton(listOf("Services"))
        } else if (state.value.loadError != null) {
            AppBanner(
                state.value.loadError!!,
                AppBannerType.Error,
                Modifier
                    .widthIn(max = 640.dp)
                    .padding(24.dp),
            )
        } else {
            // Reads the state once, so Body gets a single snapshot.
            val current = state.value
            // Keeps one function instance across recompositions, so Body always receives the same
            // onIntent; it is rebuilt only when viewModel changes.
            val onIntent = remember(viewModel) { viewModel::onIntent }
            Body(current, onIntent)
        }
    }
}
