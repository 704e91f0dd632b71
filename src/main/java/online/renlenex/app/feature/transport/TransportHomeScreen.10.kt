package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.SectionBody

// Transport home body: route counts, notices, the routes list, then the setup links.
@Composable
fun TransportHomeContent(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
    tints: BadgeTints,
    onOpenFares: () -> Unit,
    onOpenVehicles: () -> Unit,
    onOpenRoute: (String) -> Unit,
) {
    SectionBody { wide ->
        // Routes go two to a row only on wide layouts where the chips still fit inline.
        val twoUp = wide && rowChipFitsInline()
        val overview = state.overview
        // Count tiles need the overview but not a wide layout. They hide whenever the chips would
        // not fit inline, even if routes are loaded.
        if (overview != null && rowChipFitsInline()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                CountTile("Routes", state.routes.size.toString(), Modifier.weight(1f))
                CountTile("Vehicles", overview.vehicles.toString(), Modifier.weight(1f))
                // Riders is summed from the loaded routes, not the overview, so it reads 0 when
                // the list is empty.
                CountTile("Riders", state.routes.sumOf { it.students }.toString(), Modifier.weight(1f))
            }
        }

        // Drawn before the state branches, so the notice shows in every state, including loading
        // and error.
        UnplacedNotice(state, onIntent)

        // Order matters: loading is checked before the error, so a retry with nothing loaded shows
        // the shimmer. The error is checked before the empty-routes case, so a failed first load
        // never shows the first-route prompt.
        when {
            // First load with nothing to show yet: shimmer placeholder.
            state.loading && overview == null -> AppShimmerHost {
                Spacer(Modifier.fillMaxWidth().height(120.dp))
            }
            // First load failed: error banner with a retry.
            state.errorMessage != null && overview == null -> Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AppBanner(state.errorMessage, AppBannerType.Error)
                AppButton(
                    label = "Retry",
                    onClick = { onIntent(TransportHomeIntent.Refresh) },
                    variant = AppButtonVariant.Secondary,
                )
            }

            // No routes yet: first-route prompt.
            state.routes.isEmpty() -> NoRoutesYet(state)

            // Otherwise (including a refresh failure with data already loaded): routes.
            else -> {
                // A blank headline falls back to "Routes".
                AppCardHeading(
                    text = state.routesHeadline.ifBlank { "Routes" },
                    modifier = Modifier.padding(start = 4.dp),
                )

                // With twoUp, three routes give chunks of sizes 2 and 1. Otherwise chunked(1) puts
                // each route on its own full-width row.
                state.routes.chunked(if (twoUp) 2 else 1).forEach { pair ->
                    // IntrinsicSize.Min lets fillMaxHeight size both cards in the pair to
                    // whichever wrapped taller.
                    Row(
                        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        pair.forEach { route ->
                            RouteCard(
                                route = route,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                                onClick = { onOpenRoute(route.id) },
                            )
                        }
                        // Odd route out: an invisible twin keeps the lone card half-width.
                        if (pair.size == 1 && twoUp) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        // Set-up links sit outside the state branches, so fares and vehicles stay reachable while
        // loading or after a failed load.
        AppNavGroup(
            title = "Set up",
            items = listOf(
                AppNavItem(Icons.Outlined.Payments, tints.teal, "Fares", state.faresSummary, onOpenFares),
                AppNavItem(Icons.Outlined.DirectionsBus, tints.amber, "Vehicles", state.vehiclesSummary, onOpenVehicles),
            ),
        )
    }
}
