/*
 * Connects the claim view model to its screen: state flows down, user actions return through
 * onIntent, and one-shot effects become navigation callbacks.
 */
package online.renlenex.app.feature.parent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import org.koin.compose.viewmodel.koinViewModel

/** Claim screen route: wires the view model's state and effects to [ParentClaimScreen]. */
@Composable
fun ParentClaimRoute(
    onClaimed: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ParentClaimViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so effects are collected for as long as this route stays composed and are not
    // restarted on each recomposition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                ParentClaimEffect.Claimed -> onClaimed()
            }
        }
    }
    ParentClaimScreen(state, viewModel::onIntent, onBack, modifier)
}
