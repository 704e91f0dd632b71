package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FaresScreen(
    onBack: () -> Unit,
    viewModel: FaresViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // remember keeps one host across recompositions, so a message being shown is not lost.
    val snackbar = remember { SnackbarHostState() }
    // One-shot effects from the view model are shown in the snackbar.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the message is dismissed or times out, so later effects wait
        // in order behind it. Effects other than ShowMessage are ignored here.
        viewModel.effects.collect { effect ->
            if (effect is FaresEffect.ShowMessage) snackbar.showSnackbar(effect.message)
        }
    }

    FaresContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
        snackbar = snackbar,
    )
}

/**
 * The snackbar parameter defaults to a local host that nothing outside this function can post to.
 */
@Composable
fun FaresContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    onBack: () -> Unit,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
) {
    // The scaffold padding is passed to the list so its content is not hidden under the top and
    // bottom bars.
    Scaffold(
        topBar = {
            SilatheContentMenu(onBack = onBack, title = KhataTab.Fares.label, subtitle = null)
        },
        bottomBar = {
            FaresBottomBar(state = state, onIntent = onIntent)
        },
        snackbarHost = {
            SilatheSnackbarHost(hostState = snackbar)
        },
        containerColor = MaterialTheme.colorScheme.background,
        content = { padding: PaddingValues ->
            FaresListBody(
                state = state,
                onIntent = onIntent,
                modifier = Modifier.padding(padding),
            )
        },
    )
}
