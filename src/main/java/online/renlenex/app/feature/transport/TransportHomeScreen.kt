package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import online.renlenex.app.core.session.RefreshOnRequest
import org.koin.compose.viewmodel.koinViewModel

/**
 * The transport workspace home. Shows the home content with the overlays
 * the transport flows need on top: the unplaced-rider sheet, the stop
 * picker for the rider being placed, the new-route sheet and the print
 * sheet, plus a snackbar for messages coming from [TransportHomeViewModel].
 */
@Composable
fun TransportHomeScreen(
    onOpenRoute: (routeId: Long, awardsXp: Boolean) -> Unit,
    onOpenFares: () -> Unit,
    onOpenVehicles: () -> Unit,
    viewModel: TransportHomeViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // One-shot effects from the VM: route opens and snackbar messages.
    LaunchedEffect(Unit) {
        // The collector runs once for the life of the composition. showSnackbar suspends until the
        // snackbar is dismissed, so any later effect, including a route open, waits until then.
        viewModel.effects.collect { effect ->
            when (effect) {
                is TransportHomeEffect.OpenRoute -> onOpenRoute(effect.routeId, effect.awardsXp)
                is TransportHomeEffect.ShowMessage -> snackbar.showSnackbar(effect.text)
            }
        }
    }
    // Cross-screen refetch trigger: reload whenever a refresh is requested.
    RefreshOnRequest { viewModel.reload() }

    Box(Modifier.fillMaxSize()) {
        // Taps from the content always pass awardsXp = true. Only OpenRoute effects carry the view
        // model's own flag.
        TransportHomeContent(
            state = state,
            onOpenRoute = { id -> onOpenRoute(id, true) },
            onOpenFares = onOpenFares,
            onOpenVehicles = onOpenVehicles,
            onIntent = viewModel::onIntent,
        )
        // Declared after the content so it draws on top of it, anchored to the bottom.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }

    val onIntent = viewModel::onIntent
    // Sheets sit outside the fillMaxSize Box.
    if (state.unplacedOpen && state.placing == null) {
        UnplacedSheet(state, onIntent)
    }
    state.placing?.let { rider ->
        val detail = listOfNotNull(rider.name, rider.className).joinToString(" · ")
        StopPickerSheet(
            enrollmentId = rider.studentId,
            studentName = detail,
            onDismiss = { viewModel.onIntent(TransportHomeIntent.DonePlacing) },
        )
    }
    state.newRoute?.let { draft -> NewRouteSheet(draft, onIntent) }
    if (state.printOpen) PrintRoutesSheet(state, onIntent)
}
