/*
 * Renders the transport home page and the bottom sheets that sit over it, all driven by one
 * TransportHomeState read from TransportHomeViewModel. User actions go back to the view model only
 * as TransportHomeIntent values through onIntent, and one-shot results come out as
 * TransportHomeEffect values that the screen turns into navigation, snackbars or an opened HTML
 * document. TransportHomeContent lays out the page: counts, the unplaced notice, then a shimmer,
 * error, empty prompt or route cards, and the set-up links. Each sheet appears only while its
 * state field is set (unplacedOpen, placing, newRoute, printOpen) and is closed by an intent that
 * clears that field.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.supportsBulkPrint
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.UnplacedRider
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import online.renlenex.app.ui.component.appLinkColor
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/**
 * The transport workspace home. Shows the home content with the overlays
 * the transport flows need on top: the unplaced-rider sheet, the stop
 * picker for the rider being placed, the new-route sheet and the print
 * sheet, plus a snackbar for messages coming from [TransportHomeViewModel].
 */
@Composable
fun TransportHomeScreen(
    onOpenRoute: (routeId: Long, edit: Boolean) -> Unit,
    onOpenFares: () -> Unit,
    onOpenVehicles: () -> Unit,
    viewModel: TransportHomeViewModel = koinViewModel(),
) {
    // The state is read as Compose State, so every new TransportHomeState emission recomposes the
    // page and any open sheet from the same snapshot.
    val state by viewModel.state.collectAsState()
    // The host state is remembered, so queued snackbars survive recomposition; it is shared by the
    // effect collector below and the SnackbarHost in the Box.
    val snackbar = remember { SnackbarHostState() }

    // One-shot effects from the VM: route opens and snackbar messages.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector starts once and is not restarted on recomposition.
        // showSnackbar suspends until the snackbar is dismissed, so effects that arrive while a
        // message is showing wait their turn here.
        viewModel.effects.collect { effect ->
            when (effect) {
                is TransportHomeEffect.OpenRoute -> onOpenRoute(effect.routeId, effect.editStops)
                is TransportHomeEffect.Error -> snackbar.showSnackbar(effect.message)
                is TransportHomeEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
            }
        }
    }
    // Cross-screen refetch trigger: reload whenever a refresh is requested.
    RefreshOnRequest { viewModel.reload() }

    // The Box fills the screen so the snackbar can be aligned to its bottom edge over the
    // scrolling content.
    Box(Modifier.fillMaxSize()) {
        // Taps from the content open the route to view. Only OpenRoute effects carry the view
        // model's own flag.
        TransportHomeContent(
            state = state,
            onOpenRoute = { id -> onOpenRoute(id, false) },
            onOpenFares = onOpenFares,
            onOpenVehicles = onOpenVehicles,
            onIntent = viewModel::onIntent,
        )
        // Drawn after the content, so it sits on top of the route cards.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // Same method reference as the one passed to the content; used by the sheets below.
    val onIntent = viewModel::onIntent
    // Sheets sit outside the fillMaxSize Box.
    if (state.unplacedOpen && state.placing == null) {
        UnplacedSheet(state, onIntent)
    }
    // A non-null placing rider is what opens the stop picker; DonePlacing is expected to clear it
    // and close the picker.
    state.placing?.let { rider ->
        val detail = listOfNotNull(rider.name, rider.className).joinToString(" · ")
        StopPickerSheet(
            studentId = rider.studentId,
            studentName = detail,
            onDismiss = { viewModel.onIntent(TransportHomeIntent.DonePlacing) },
        )
    }
    // A non-null draft opens the new-route sheet; CancelNewRoute or a finished create clears it.
    state.newRoute?.let { draft -> NewRouteSheet(draft, onIntent) }
    // The print sheet reads the whole state, since it needs the routes, the selected ids and the
    // printing flag.
    if (state.printOpen) PrintRoutesSheet(state, onIntent)
}

@Composable
fun TransportHomeContent(
    state: TransportHomeState,
    onOpenRoute: (Long) -> Unit,
    onOpenFares: () -> Unit,
    onOpenVehicles: () -> Unit,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    // The tints are read once here and used by the set-up links.
    val tints = MaterialTheme.extendedColors.tints
    // The order of adds is the order of header actions: print first, then the primary New route
    // action.
    val actions = buildList {
        // Printing is offered only where the platform supports bulk print and there is at least
        // one route to select.
        if (supportsBulkPrint && state.routes.isNotEmpty()) {
            add(
                AppPageAction("Print route lists",
                Icons.Outlined.Print,
                { onIntent(TransportHomeIntent.OpenPrint) })
            )
        }
        // Only users who can manage transport get the create action.
        if (state.canManage) {
            add(AppPageAction("New route", Icons.Outlined.Add,
                { onIntent(TransportHomeIntent.NewRoute) }, primary = true))
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp)
    ) {
        // The header gets the actions built above; with neither condition met the list is empty.
        SectionPageHeader(
            title = "Transport",
            actions = actions,
        )

        SectionBody { wide ->
            // Routes go two to a row only on wide layouts where the chips still fit inline.
            val twoUp = wide && rowChipFitsInline()
            // Copied into a local val so the null checks below smart-cast it.
            val overview = state.overview
            // The count row needs a loaded overview; it is also left out when rowChipFitsInline()
            // is false.
            if (overview != null && rowChipFitsInline()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The Routes and Riders figures come from the loaded route list, and Vehicles
                    // from the overview. Riders is the sum of each route's students, for example
                    // 12 + 8 + 15 = 35.
                    CountTile("Routes", state.routes.size.toString(), Modifier.weight(1f))
                    CountTile("Vehicles", overview.vehicles.toString(), Modifier.weight(1f))
                    // Each tile takes weight 1f, so the three share the row width equally.
                    CountTile("Riders", state.routes.sumOf { it.students }.toString(), Modifier.weight(1f))
                }
            }

            // Placed above the when block, so the notice shows in the loading, error, empty and
            // list cases alike; it hides itself when the count is zero.
            UnplacedNotice(state, onIntent)

            // Branch order matters. A loading first fetch wins over an error, and both apply only
            // while there is no overview. Once data exists, a later refresh error falls through to
            // the routes list.
            when {
                // First load with nothing to show yet: shimmer placeholder.
                state.loading && overview == null -> AppShimmerHost {
                    // A fixed 120 dp block gives the shimmer something to paint while the first
                    // load runs.
                    Spacer(Modifier.fillMaxWidth().height(120.dp))
                }
                // First load failed: error banner with a retry.
                state.errorMessage != null && overview == null -> Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The smart cast from the branch condition lets the non-null message be passed
                    // straight in.
                    AppBanner(state.errorMessage, AppBannerType.Error)
                    // Retry sends Refresh rather than calling reload directly, so the view model
                    // controls the refetch.
                    AppButton(
                        text = "Retry",
                        onClick = { onIntent(TransportHomeIntent.Refresh) },
                        variant = AppButtonVariant.Secondary,
                    )
                }

                // No routes yet: first-route prompt.
                state.routes.isEmpty() -> NoRoutesYet(state)

                // Otherwise (including a refresh failure with data already loaded): routes.
                else -> {
                    // A blank headline from the state falls back to the plain "Routes" title.
                    AppCardHeading(
                        text = state.routesHeadline.ifBlank { "Routes" },
                        modifier = Modifier.padding(start = 4.dp),
                    )

                    // For example, five routes on a wide layout chunk as [2, 2, 1], and on a
                    // narrow one as five single-card rows.
                    state.routes.chunked(if (twoUp) 2 else 1).forEach { pair ->
                        // IntrinsicSize.Min lets fillMaxHeight size both cards in the pair to
                        // whichever wrapped taller.
                        Row(
                            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each card gets weight 1f and fills the row's height, so the two
                            // cards in a pair share the width and match in height.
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

            // The set-up links are outside the when, so they show even while loading or after a
            // failed first load.
            AppNavGroup(
                title = "Set up",
                items = listOf(
                    AppNavItem(Icons.Outlined.Payments, tints.teal, "Fares", state.faresSummary, onOpenFares),
                    AppNavItem(Icons.Outlined.DirectionsBus, tints.amber, "Vehicles", state.vehiclesSummary, onOpenVehicles),
                ),
            )
        }
    }
}

@Composable
private fun CountTile(label: String, value: String, modifier: Modifier) {
    // The label and value are drawn by countTileContent inside the flat card's ColumnScope.
    AppFlatCard(modifier) { countTileContent(label, value) }
}

@Composable
private fun UnplacedNotice(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // A missing overview counts as zero, so the notice stays hidden until data has loaded.
    val count = state.overview?.billedWithoutStop ?: 0
    if (count == 0) return
    val amber = MaterialTheme.extendedColors.tints.amber
    // The amber family is passed in so the card accent and the headline colour come from one tint.
    AppFlatCard(modifier = Modifier.fillMaxWidth(), accent = amber) { unplacedNoticeContent(count, amber, state, onIntent) }
}

@Composable
private fun RouteCard(
    route: RouteSummary,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // The card's ColumnScope receiver is passed on as a plain argument, and RouteCardContent
    // re-enters it with with().
    AppFlatCard(modifier = modifier, onClick = onClick) { RouteCardContent(route, tints, scheme, this) }
}

// ================================================================== seats bar

/** Thin progress bar of the route's fill — full and amber past capacity. */
@Composable
private fun SeatsBar(
    route: RouteSummary,
    modifier: Modifier,
) {
    val tints = MaterialTheme.extendedColors.tints
    // The progress is a lambda read at draw time. Past capacity it is pinned to a full bar;
    // otherwise it is route.fill as given.
    val fraction = {
        if (route.overCapacity) 1f else route.fill
    }
    // Only the fill colour changes past capacity.
    androidx.compose.material3.LinearProgressIndicator(
        progress = fraction,
        modifier =
            modifier
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
        color = if (route.overCapacity) tints.amber.onColorContainer else tints.teal.onColorContainer,
        trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        gapSize = 0.dp,
        drawStopIndicator = {},
    )
}

// ================================================================== empty / unplaced

@Composable
private fun NoRoutesYet(state: TransportHomeState) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "No routes yet",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text =
                when {
                    // A null overview or an empty band list both count as no bands. That picks the
                    // fares-first message, since stops need a fare band.
                    state.overview?.bands.orEmpty().isEmpty() ->
                        "Set the fares first — every stop sits in a fare band." +
                            " Then add a route and its stops."
                    else ->
                        "Add a route, then its stops in pickup order." +
                            " Students are put on a stop from the route or their own record."
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun UnplacedSheet(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    // Skipping the partly expanded state makes the sheet open straight to full height.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Dismissing by swipe or scrim sends HideUnplaced, which is expected to clear unplacedOpen.
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(TransportHomeIntent.HideUnplaced) },
        sheetState = sheetState,
    ) {
        unplacedSheetContent(state, onIntent)
    }
}

// Section listing riders who are still billed but have no stop yet.
@Composable
fun UnplacedBody(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // The bottom safe-drawing inset is added after the fixed padding so the last row clears the
    // navigation bar.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp).windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("Billed without a stop", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(
            "Each still pays the fare ticked on their record before routes existed. Put them on a stop and that charge ends.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        when {
            // The shimmer shows only when nothing is loaded yet; a reload with riders already
            // listed keeps the list on screen.
            state.unplacedLoading && state.unplaced.isEmpty() -> {
                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) { AppRowsShimmer(3) }
            }
            // An empty list that is not loading is read as everyone being placed.
            state.unplaced.isEmpty() -> Text("Nobody left — everyone is on a stop.", style = MaterialTheme.typography.bodyMedium)
            else -> {
                // The height cap keeps the list inside the sheet; longer lists scroll within these
                // 380 dp.
                LazyColumn(modifier = Modifier.heightIn(max = 380.dp)) {
                    unplacedItems(state, onIntent)
                }
            }
        }
    }
}

// One rider without a stop: name, class / tier / amount, and a button to place them.
@Composable
fun UnplacedRow(rider: UnplacedRider, onIntent: (TransportHomeIntent) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text take the width left after the button, so the button keeps its
        // natural size.
        Column(modifier = Modifier.weight(1f)) {
            Text(rider.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull(rider.className, "${rider.tierLabel} · ${formatInrFull(rider.amount)}")
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Place hands the whole rider to the view model, which sets placing and so opens the stop
        // picker.
        AppButton(
            text = "Put on a stop",
            onClick = { onIntent(TransportHomeIntent.Place(rider)) },
            variant = AppButtonVariant.Secondary,
            fullWidth = false,
            compact = true,
        )
    }
}

// --- New route sheet -------------------------------------------------------

@Composable
private fun NewRouteSheet(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    // Opens fully expanded, like the other sheets, so the form fields are not half hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        // The sheet can't be dismissed while the route is being saved.
        onDismissRequest = { if (!draft.saving) onIntent(TransportHomeIntent.CancelNewRoute) },
        sheetState = sheetState,
    ) {
        // The form is drawn inside the sheet's ColumnScope by newRouteSheetContent.
        newRouteSheetContent(draft, onIntent)
    }
}

// Body of the new-route form: title, route name, vehicle choice, and the cancel and create actions.
@Composable
fun NewRouteBody(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    // dismissKeyboardOnTap sits before the padding, so taps anywhere in the form area, padding
    // included, close the keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            Text("New route", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            Text("Stops come next, in pickup order.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // A non-null draft.error both marks the field as an error and supplies the text under it;
        // each keystroke goes out as NewRouteName.
        AppTextField(value = draft.name, onValueChange = { newRouteNameChanged(onIntent, it) }, label = "Route name", placeholder = "Route 3 — Model Town", isError = draft.error != null, errorText = draft.error)
        // The shown choice is the vehicle whose id equals draft.vehicleId. A null id, or one not
        // in the list, shows "Not decided yet", and picking that option sends a null vehicle id.
        AppDropdownField(label = "Vehicle (optional)", selected = draft.vehicles.firstOrNull { it.id == draft.vehicleId }?.let { "${it.registrationNo} · ${it.summary}" } ?: "Not decided yet", options = listOf("Not decided yet" to null) + draft.vehicles.map { "${it.registrationNo} · ${it.summary}" to it.id }, onSelected = { newRouteVehicleChanged(onIntent, it) })
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cancel is disabled while saving, matching the dismiss guard on the sheet.
            AppButton(text = "Cancel", onClick = { onIntent(TransportHomeIntent.CancelNewRoute) }, enabled = !draft.saving, variant = AppButtonVariant.Secondary, modifier = Modifier.weight(1f))
            // While saving, Create shows its loading state; it sends CreateRoute, and the view
            // model checks the draft.
            AppButton(text = "Create route", onClick = { onIntent(TransportHomeIntent.CreateRoute) }, loading = draft.saving, modifier = Modifier.weight(1f))
        }
    }
}

/*
 * Bottom sheet for printing routes. Dismissing it is ignored while a print is running.
 */
@Composable
private fun PrintRoutesSheet(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // Opens fully expanded so the route checklist and actions are visible at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        onDismissRequest = { if (!state.printing) onIntent(TransportHomeIntent.ClosePrint) },
        sheetState = sheetState,
    ) {
        // The body is drawn in the sheet's ColumnScope through printRoutesSheetContent.
        printRoutesSheetContent(state, onIntent)
    }
}

@Composable
fun PrintRoutesBody(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // With no routes the box is never ticked. Otherwise it is ticked when the number of selected
    // ids equals the number of routes, for example 4 of 4.
    val allChecked = state.routes.isNotEmpty() && state.printRouteIds.size == state.routes.size
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Print route lists", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text("One page each, in one document.", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The new checked value is not forwarded; ToggleAllPrint carries no flag, so the view
            // model decides whether to select or clear all.
            Checkbox(allChecked, { toggleAllPrintChanged(onIntent, it) }, Modifier.size(24.dp), enabled = !state.printing)
            Spacer(Modifier.width(12.dp))
            Text("All routes (${state.routes.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // The count of selected ids updates live as rows are toggled.
            Text("${state.printRouteIds.size} selected", style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant)
        }
        HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))

        // Capped at 300 dp so a long route list scrolls inside the sheet and the buttons stay in
        // view.
        LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
            // Keying rows by route id keeps each row's identity when the list changes; ids must be
            // unique within routes.
            items(state.routes, key = { it.id }) { route ->
                val checked = route.id in state.printRouteIds
                // The whole row and its checkbox send the same toggle intent, and both are
                // disabled while a print runs.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = !state.printing) { onIntent(TransportHomeIntent.TogglePrintRoute(route.id)) }
                        .padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked, { onIntent(TransportHomeIntent.TogglePrintRoute(route.id)) }, enabled = !state.printing)
                    Spacer(Modifier.width(12.dp))
                    Text(route.name, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The selection size drives the label and the enabled state of the print button.
            val n = state.printRouteIds.size
            AppButton(
                text = if (n == 0) "Print" else "Print $n route${if (n == 1) "" else "s"}",
                onClick = { onIntent(TransportHomeIntent.RunPrint) },
                modifier = Modifier.weight(1f),
                enabled = n > 0 && !state.printing,
                loading = state.printing,
                loadingText = "Preparing",
            )
            // Cancel sends ClosePrint as a text-style button at its natural width.
            AppButton("Cancel", { onIntent(TransportHomeIntent.ClosePrint) }, variant = AppButtonVariant.Text, fullWidth = false)
        }
    }
}

// Transport home body: route counts, notices, the routes list, then the setup links.
// Card body of a count tile: a one-line label above its value.
@Composable
private fun ColumnScope.countTileContent(label: String, value: String) {
    // Both lines are capped at one line so tiles sharing a row keep the same height.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
    }
}

// Card body of the notice for students billed for transport without a stop.
@Composable
private fun ColumnScope.unplacedNoticeContent(
    count: Int, amber: ColorFamily,
    state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit,
) {
    // The 14 dp padding matches the count tiles and route cards.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The headline uses the number passed in, for example "3 billed without a stop".
        Text(
            "$count billed without a stop",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = amber.onColorContainer,
        )
        Text(
            "Their transport fee was ticked before routes existed. " +
                "Put them on a stop and the old charge ends.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Only managers get the link, since placing a rider changes route data; others see the
        // notice alone.
        if (state.canManage) {
            Text(
                "Put on a stop",
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onIntent(TransportHomeIntent.ShowUnplaced) }
                    .padding(horizontal = 0.dp, vertical = 6.dp),
                fontWeight = FontWeight.ExtraBold,
                color = appLinkColor(),
            )
        }
    }
}

@Composable
private fun RouteCardContent(
    route: RouteSummary,
    tints: BadgeTints,
    scheme: ColorScheme,
    cardScope: ColumnScope,
) {
    // The body runs with the card's ColumnScope as receiver, the same as if it were written inside
    // the card's lambda.
    with(cardScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The bus badge uses the amber tint on every card, whatever the capacity.
                AuthBadge(Icons.Outlined.DirectionsBus, tints.amber, size = 36.dp)
                Column(Modifier.weight(1f)) {
                    Text(route.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // With no vehicle, both parts are null and the empty join falls back to "No
                    // vehicle yet". A vehicle with no driver name shows only its registration.
                    val sub = listOfNotNull(route.vehicle?.registrationNo, route.vehicle?.driverName).joinToString(" · ").ifBlank { "No vehicle yet" }
                    Text(sub, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The over-capacity tag uses the same amber pair that colours the seats label and
                // bar below.
                if (route.overCapacity) {
                    AppTag("Over capacity", tints.amber.colorContainer, tints.amber.onColorContainer)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // For example, 1 stop and 12 students read "1 stop · 12 riders"; the singular is
                // used only for exactly one.
                Text(
                    "${route.stops} stop${if (route.stops == 1) "" else "s"} · ${route.students} rider${if (route.students == 1) "" else "s"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                // Without a vehicle there is no seat count, so a grey prompt shows instead of the
                // seats label.
                if (route.vehicle == null) {
                    AppGreyTag("Add a vehicle")
                } else {
                    Text(
                        route.seatsLabel,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (route.overCapacity) tints.amber.onColorContainer else scheme.onSurface,
                    )
                }
            }
            // The seats bar appears only when a vehicle is set, the same case that shows the seats
            // label.
            if (route.vehicle != null) {
                SeatsBar(route, Modifier.fillMaxWidth())
            }
        }
    }
}

/** Empty draw block for the seats bar's progress indicator. */
private fun drawSeatsProgress(drawScope: DrawScope) {
}

@Composable
private fun ColumnScope.unplacedSheetContent(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    UnplacedBody(state = state, onIntent = onIntent)
}

/**
 * Rows are keyed by studentId. A LazyColumn rejects a repeated key, so each student may appear
 * only once in state.unplaced.
 */
private fun unplacedRiderKey(rider: UnplacedRider): Any = rider.studentId

private fun LazyListScope.unplacedItems(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // One UnplacedRow per rider, in the order of state.unplaced.
    items(state.unplaced, key = ::unplacedRiderKey) { rider ->
        UnplacedRow(rider = rider, onIntent = onIntent)
    }
}

// ── New-route sheet ──────────────────────────────────────────────────────────

/** Content of the create-route sheet. */
@Composable
private fun ColumnScope.newRouteSheetContent(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    // Draws the new-route form inside the sheet's ColumnScope.
    NewRouteBody(draft = draft, onIntent = onIntent)
}

/**
 * Each keystroke becomes a NewRouteName intent; the draft in state holds the text.
 */
private fun newRouteNameChanged(onIntent: (TransportHomeIntent) -> Unit, name: String) =
    onIntent(TransportHomeIntent.NewRouteName(name))

/**
 * A null id means no vehicle chosen, matching the "Not decided yet" option.
 */
private fun newRouteVehicleChanged(onIntent: (TransportHomeIntent) -> Unit, vehicle: Long?) =
    onIntent(TransportHomeIntent.NewRouteVehicle(vehicle))

// ── Print-routes sheet ───────────────────────────────────────────────────────

@Composable
private fun ColumnScope.printRoutesSheetContent(state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit) {
    // Draws the print checklist and actions inside the sheet's ColumnScope.
    PrintRoutesBody(state = state, onIntent = onIntent)
}

/**
 * Sends ToggleAllPrint for either checkbox value.
 */
private fun toggleAllPrintChanged(onIntent: (TransportHomeIntent) -> Unit, checked: Boolean) =
    onIntent(TransportHomeIntent.ToggleAllPrint)

// Sample state for previews; `empty` clears the overview's routes, vehicles and bands.
fun sampleHomeState(empty: Boolean = false): TransportHomeState = TransportHomeState(
    loading = false,
    overview = if (empty) sampleOverview(0).let {
        // Clears every list and count, whatever sampleOverview returns, so this preview shows the
        // empty state.
        it.copy(routes = emptyList(), vehicles = 0, bands = emptyList())
    } else sampleOverview(),
    canManage = true,
    canEditFares = true,
)
