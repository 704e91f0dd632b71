package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.DrawScope
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.UnplacedRider

/** Empty draw block for the seats bar's progress indicator. */
private fun drawSeatsProgress(drawScope: DrawScope) {
}

@Composable
private fun ColumnScope.unplacedSheetContent(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    UnplacedBody(state = state, onIntent = onIntent)
}

/**
 * Keys rows by student id so a row keeps its state when the list reorders; two riders with the
 * same id would make the lazy list throw.
 */
private fun unplacedRiderKey(rider: UnplacedRider): Any = rider.studentId

private fun LazyListScope.unplacedItems(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    items(state.unplaced, key = ::unplacedRiderKey) { rider ->
        UnplacedRow(rider = rider, onIntent = onIntent)
    }
}

// ── New-route sheet ──────────────────────────────────────────────────────────

/** Content of the create-route sheet. */
@Composable
private fun ColumnScope.newRouteSheetContent(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    NewRouteBody(draft = draft, onIntent = onIntent)
}

private fun newRouteNameChanged(onIntent: (TransportHomeIntent) -> Unit, name: String) =
    onIntent(TransportHomeIntent.NewRouteName(name))

/**
 * A null vehicle is forwarded unchanged.
 */
private fun newRouteVehicleChanged(onIntent: (TransportHomeIntent) -> Unit, vehicle: Long?) =
    onIntent(TransportHomeIntent.NewRouteVehicle(vehicle))

// ── Print-routes sheet ───────────────────────────────────────────────────────

@Composable
private fun ColumnScope.printRoutesSheetContent(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    PrintRoutesBody(state = state, onIntent = onIntent)
}

/**
 * The checked value is ignored; ToggleAllPrint carries no value, so the new state depends only on
 * the current one.
 */
private fun toggleAllPrintChanged(onIntent: (TransportHomeIntent) -> Unit, checked: Boolean) =
    onIntent(TransportHomeIntent.ToggleAllPrint)

/**
 * Keys by route id, so ids in state.routes must be unique or the lazy list throws.
 */
private fun routeKey(route: RouteSummary): Any = route.id

private fun LazyListScope.printRouteItems(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
    scheme: ColorScheme,
) {
    items(state.routes, key = ::routeKey, itemContent = printRouteItemContent(state.routes, state, onIntent, scheme))
}
