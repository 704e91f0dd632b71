package online.renlenex.app.feature.transport

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Private composable helpers that place the months card and the bands section inside the fares layout.

@Composable
private fun monthsCardContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    // The caller's modifier is passed straight through, so the fares layout decides placement and
    // sizing.
    MonthsCard(state, onIntent, modifier)
}

@Composable
private fun bandsSectionContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    BandsSection(state, onIntent, modifier)
}
