package online.renlenex.app.feature.parent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.feature.auth.delete.DeleteAccountScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Composition root for the parent shell — wires the {@link ParentViewModel} to the screen,
 * collects one-shot {@link ParentEffect}s, and forwards refresh intents.
 *
 * <p>Sign-out flows back to the caller by invoking {@code onSignedOut}.
 */
@Composable
public fun ParentRoot(
    onSignedOut: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ParentViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so effects are collected once while ParentRoot stays composed, and collection
    // is not restarted on each recomposition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                ParentEffect.SignedOut -> onSignedOut()
            }
        }
    }
    RefreshOnRequest { viewModel.onIntent(ParentIntent.Refresh) }

    if (state.showDeleteAccount) {
        // A completed deletion exits through the same onSignedOut path as sign-out. Back only
        // closes this screen through the view model.
        DeleteAccountScreen(
            onDeleted = onSignedOut,
            onBack = { viewModel.onIntent(ParentIntent.DeleteAccountClosed) },
        )
    } else {
        ParentShell(state, viewModel::onIntent, modifier)
    }
}
