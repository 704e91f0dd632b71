package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppPanelCardV2
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OptionalServicesScreen(
    onBack: () -> Unit,
    viewModel: OptionalServicesViewModel = koinViewModel(),
) {
    // Each new state value recomposes the screen.
    val state by viewModel.state.collectAsState()
    Scaffold(
        topBar = { OptionalServicesTopBar(onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        OptionalServicesContent(viewModel, state, padding)
    }
}

@Composable
private fun Body(
    state: OptionalServicesState,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // widthIn comes before fillMaxWidth, so the column fills the width only up to 760dp. Padding
    // after verticalScroll sits inside the scrolled area, so the 32dp bottom gap scrolls with the
    // content.
    Column(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 32.dp),
    ) {
        // The banner and its gap appear only while an error is set.
        state.error?.let {
            AppBanner(message = it, type = AppBannerType.Error)
            Spacer(Modifier.height(16.dp))
        }

        Text(
            "A service is a category — Transport, Hostel. Give it routes or room types with a fare; " +
                "students opt in from their own Fees tab.",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))

        AppPanelCardV2(Modifier.fillMaxWidth()) {
            // The card's own scope is passed as this so the form lays out inside the card.
            ServiceFormContent(state, onIntent, this)
        }

        Spacer(Modifier.height(20.dp))
        if (state.services.isEmpty()) {
            EmptyServices()
        } else {
            // The spacer goes only before the second and later cards, so there is no gap above the
            // first.
            state.services.forEachIndexed { index, svc ->
                if (index > 0) Spacer(Modifier.height(16.dp))
                // Only the service whose tier form is open gets the form.
                ServiceCard(svc, state.tierForm?.takeIf { it.serviceId == svc.id }, onIntent)
            }
        }
    }
}
