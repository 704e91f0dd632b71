package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.platform.supportsBulkPrint
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader

@Composable
fun TransportHomeContent(
    state: TransportHomeState,
    onOpenRoute: (Long) -> Unit,
    onOpenFares: () -> Unit,
    onOpenVehicles: () -> Unit,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    // The tints are read once here and used later for the amber badge on the academic-year line.
    val tints = MaterialTheme.extendedColors.tints
    val actions = buildList {
        // Printing is offered only where the platform supports bulk print and at least one route
        // exists; an empty route list hides the action.
        if (supportsBulkPrint && state.routes.isNotEmpty()) {
            add(
                AppPageAction("Print route lists",
                Icons.Outlined.Print,
                { onIntent(TransportHomeIntent.OpenPrint) })
            )
        }
        // Only users who can manage get the New route action, and it is marked prominent.
        if (state.canManage) {
            add(AppPageAction("New route", Icons.Outlined.Add,
                { onIntent(TransportHomeIntent.NewRoute) }, prominent = true))
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp)
    ) {
        SectionPageHeader(
            title = "Transport",
            actions = actions,
        )

        SectionBody {

            // Loading is checked before error, so a state that is still loading shows the loading
            // message even when it also carries an error. Either branch hides the tiles and the
            // route catalog.
            when {
                state.loading -> EmptyState("Loading transport…", modifier = Modifier.fillMaxSize())
                state.error != null ->
                    ErrorState(
                        state.error.title,
                        state.error.body,
                        modifier = Modifier.fillMaxSize(),
                        guide = state.error.guide,
                        onGuide = { onIntent(TransportHomeIntent.OpenGuide) },
                        onRetry = { onIntent(TransportHomeIntent.Retry) },
                    )
                else -> {
                    val overview = state.overview
                    // A null overview skips the tiles, the year line and the unplaced notice, but
                    // the route catalog below still renders.
                    if (overview != null) {
                        // Tiles share one row and wrap onto more rows on narrow windows.
                        FlowRow(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
                            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
                        ) {
                            // Each tile takes weight 1f, so tiles placed on the same line split
                            // its width equally.
                            CountTile("Routes", overview.routeCount.toString(), Modifier.weight(1f))
                            CountTile(
                                "Students assigned",
                                overview.assignedStudents.toString(),
                                Modifier.weight(1f)
                            )
                            // Unassigned opens the Students list filtered by status; clickable
                            // only when there are unassigned students.
                            CountTile(
                                label = "Unassigned",
                                value = overview.unassignedStudents.toString(),
                                modifier = Modifier
                                    .weight(1f)
                                    .then(
                                        when {
                                            // Zero or negative counts leave the tile as plain,
                                            // non-clickable content.
                                            overview.unassignedStudents <= 0 -> Modifier
                                            else -> Modifier.clickable {
                                                onIntent(TransportHomeIntent.FilterStudentsByStatus)
                                            }
                                        }
                                    ),
                            )
                            CountTile(
                                "Vehicles",
                                overview.vehicleCount.toString(),
                                Modifier
                                    .weight(1f)
                                    // Only clickable when there is something to act on.
                                    .then(
                                        if (overview.vehicleCount <= 0) Modifier
                                        else Modifier.clickable { onIntent(TransportHomeIntent.OpenVehicles) }
                                    ),
                            )
                            CountTile(
                                "Drivers",
                                overview.driverCount.toString(),
                                Modifier.weight(1f)
                            )
                        }
                        // Academic-year line under the tiles, shown only when the overview
                        // carries a year; unrecorded students get an amber badge.
                        val year = overview.year
                        if (year != null) {
                            Spacer(Modifier.height(AppTheme.spacing.sm))
                            Row(
                                Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                BodyLarge(
                                    ProvidedValues.academicYear(year.label),
                                    color = LocalTonalColors.current.onSurfaceVariant,
                                )
                                Spacer(Modifier.width(AppTheme.spacing.sm))
                                // The badge is drawn only for a positive count, but the spacer
                                // before it is always added.
                                if (year.unrecordedCount > 0)
                                    AppBadge(
                                        ProvidedValues.unrecordedCoverage(year.unrecordedCount),
                                        tint = tints.amber
                                    )
                            }
                        }
                        // This sits inside the non-null overview branch, so the notice appears
                        // only alongside the tiles.
                        UnplacedNotice(state, onIntent)
                    }
                    Spacer(Modifier.height(AppTheme.spacing.xl))
                    HorizontalRuleFix.SectionRule()
                    Spacer(Modifier.height(AppTheme.spacing.xl))

                    // This branch runs only when state.loading is false, so the catalog always
                    // receives false here. Adding a route goes through the same intent as the
                    // header action.
                    AllRoutesCatalog(
                        routes = state.routes,
                        loading = state.loading,
                        onSelect = onOpenRoute,
                        onAdd = { onIntent(TransportHomeIntent.NewRoute) },
                        canManage = state.canManage,
                        onOpenFares = onOpenFares,
                        onOpenVehicles = onOpenVehicles,
                        contentPadding = PaddingValues(0.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun CountTile(label: String, value: String, modifier: Modifier) {
    // The flat card receives the caller's modifier, so weight and click handling apply to the
    // whole tile.
    AppFlatCard(modifier) {
        Column(Modifier.padding(AppTheme.spacing.md)) {
            // Labels may wrap onto two lines.
            LabelMedium(label, maxLines = 2)
            DisplaySmall(value)
        }
    }
}

@Composable
private fun UnplacedNotice(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // With no overview, or a zero count, the notice draws nothing, so callers can place it
    // unconditionally.
    val count = state.overview?.billedWithoutStop ?: 0
    if (count == 0) return
    val amber = MaterialTheme.extendedColors.tints.amber
    AppFlatCard(
        modifier = Modifier.fillMaxWidth(),
        accent = amber,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(AppTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BodyMedium(
                when (count) {
                    // Exactly one student gets the singular wording; every other count, for
                    // example 3, uses "3 students … have".
                    1 -> "1 student on a paying fare has no stop - transport fee is in the bill but no vehicle carries them."
                    else -> "$count students on a paying fare have no stop - transport fee is in the bill but no vehicle carries them."
                },
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(AppTheme.spacing.md))
            // Only the label is clickable, not the whole card.
            Label("Review ›",
                color = amber.main,
                modifier = Modifier.clickable {
                    onIntent(TransportHomeIntent.FilterNoStop)
                },
            )
        }
    }
}
