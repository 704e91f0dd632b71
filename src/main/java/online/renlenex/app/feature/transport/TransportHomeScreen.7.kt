package online.renlenex.app.feature.transport

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import online.renlenex.app.ui.component.ModalBottomSheetV2

/*
 * Bottom sheet for printing routes. Dismissing it is ignored while a print is running.
 */
@Composable
private fun PrintRoutesSheet(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // Skipping the partially expanded state makes the sheet open at full height and hide directly,
    // with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        onDismissRequest = { if (!state.printing) onIntent(TransportHomeIntent.ClosePrint) },
        sheetState = sheetState,
    ) {
        PrintRoutesSheetContent(state, onIntent)
    }
}
