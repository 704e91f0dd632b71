/*
 * Draws a vehicle list and an add/edit bottom sheet from one VehiclesState, and sends every user
 * action back as a VehiclesIntent through onIntent. VehiclesScreen reads state and one-shot
 * effects from the view model. VehiclesContent and VehicleSheet stay stateless and only render
 * what they are given. The sheet edits an immutable VehicleDraft: each keystroke sends a copied
 * draft in a Field intent, and the view model holds the only live copy of the form. Previews pass
 * fixed state and no-op callbacks.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTopBarV2
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun VehiclesScreen(onBack: () -> Unit, viewModel: VehiclesViewModel = koinViewModel()) {
    // Recomposes this screen each time the view model emits a new state, so the list and the sheet
    // always reflect the latest snapshot.
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted on recomposition. Effects are handled one at a time, and showSnackbar suspends
    // until its snackbar is gone, so the next effect waits until then.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is VehiclesEffect.Message -> snackbar.showSnackbar(effect.text)
            }
        }
    }

    VehiclesContent(state, viewModel::onIntent, onBack, snackbar)
    // Composed after the content so the sheet sits on top of it. The sheet exists only while
    // editor is non-null, so closing it means the view model clearing editor.
    state.editor?.let { editor -> VehicleSheet(editor, viewModel::onIntent) }
}

/**
 * Holds no state of its own, so previews can render it directly. The default snackbar host lets
 * callers that show no messages leave it out.
 */
@Composable
internal fun VehiclesContent(
    state: VehiclesState,
    onIntent: (VehiclesIntent) -> Unit,
    onBack: () -> Unit,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
) {
    Scaffold(
        topBar = {
            AppTopBarV2(
                "Vehicles",
                onBack = onBack,
                trailing = {
                    if (state.canManage) {
                        // Shown only to users who can manage vehicles. It is the one entry point
                        // for creating a new draft.
                        AppButton(
                            "+ Add",
                            { onIntent(VehiclesIntent.Add) },
                            modifier = Modifier.padding(end = 12.dp),
                            fullWidth = false,
                            compact = true,
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order decides what shows. Loading hides everything else. An error replaces
            // the screen only when there are no vehicles, so a failed refresh over an existing
            // list keeps showing the list with no banner.
            when {
                state.loading -> Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(rows = 5) }
                state.error != null && state.vehicles.isEmpty() ->
                    Box(Modifier.padding(16.dp)) {
                        AppBanner(state.error, type = AppBannerType.Error)
                    }
                state.vehicles.isEmpty() ->
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("No vehicles yet", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                        Text(
                            "Add each bus or van once — its number, seats and driver — then give it a route.",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                else ->
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Rows are keyed by vehicle id so each row keeps its identity when the
                        // list changes order. Ids must be unique, because Compose rejects
                        // duplicate keys in a lazy list.
                        itemsIndexed(state.vehicles, key = { _, v -> v.id }) { index, vehicle ->
                            VehicleRow(
                                vehicle = vehicle,
                                canManage = state.canManage,
                                onClick = { onIntent(VehiclesIntent.Edit(vehicle)) },
                            )
                            // Puts a 1dp gap between rows but none after the last one. With 3
                            // vehicles, lastIndex is 2, so gaps follow indexes 0 and 1 only.
                            if (index < state.vehicles.lastIndex) Spacer(Modifier.height(1.dp))
                        }
                    }
            }
        }
    }
}

@Composable
private fun VehicleRow(vehicle: Vehicle, canManage: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val onRoute = vehicle.routes.isNotEmpty()
    // When canManage is false the click is disabled, so the list is read-only and no Edit intent
    // can be sent.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(enabled = canManage, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(vehicle.registrationNo, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // Null parts are dropped before joining. With summary null and driverPhone
            // "9000000001", only the phone is shown. With both null, the line is empty.
            Text(
                listOfNotNull(vehicle.summary, vehicle.driverPhone).joinToString(" · "),
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Each route is cut at its first " — ", so "R-2 — Sector 17 loop" shows as "R-2". A route
        // with no separator is shown whole. Teal marks a vehicle on a route, amber one that is
        // not.
        Text(
            if (onRoute) vehicle.routes.joinToString(", ") { it.substringBefore(" — ") } else "Not on a route",
            color = if (onRoute) MaterialTheme.extendedColors.tints.teal.onColorContainer else MaterialTheme.extendedColors.tints.amber.onColorContainer,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun VehicleSheet(editor: VehicleDraft, onIntent: (VehiclesIntent) -> Unit) {
    // Opens the sheet fully expanded, so the whole form is visible without a half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swipe or scrim dismissals are ignored while a save or delete is in flight. Keying remember
    // on editor rebuilds the lambda with the current busy flag.
    val onDismiss = remember(editor, onIntent) { { if (!editor.busy) onIntent(VehiclesIntent.Close) } }
    ModalBottomSheetV2(onDismissRequest = onDismiss, sheetState = sheetState) {
        VehicleSheetBody(editor, onIntent)
    }
}

@Composable
fun VehicleSheetBody(editor: VehicleDraft, onIntent: (VehiclesIntent) -> Unit) {
    // Scrolling lets the long form fit short screens. The bottom safe-drawing inset covers the
    // keyboard and system bars, so the buttons stay reachable while typing.
    Column(
        modifier = Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .dismissKeyboardOnTap()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            // A null id marks a new, unsaved draft. The same check decides whether the Remove
            // button is shown.
            Text(if (editor.id == null) "Add a vehicle" else "Vehicle", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            Text("Printed on route lists and shown to parents.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        editor.error?.let { AppBanner(it, type = AppBannerType.Error) }

        // Field errors are looked up by string keys. These must match the keys the view model
        // writes, or the error text never appears.
        AppTextField(
            value = editor.registrationNo,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(registrationNo = it))) },
            label = "Registration number",
            placeholder = "PB 10 AB 1234",
            isError = "registrationNo" in editor.fieldErrors,
            supportingText = editor.fieldErrors["registrationNo"],
        )
        // Offers every VehicleKind in declaration order, each labelled by its own label.
        AppSegmentedControl(
            items = VehicleKind.entries.map { it.label to it },
            selected = editor.kind,
            onSelect = { onIntent(VehiclesIntent.Field(editor.copy(kind = it))) },
        )
        // Keeps digits only and at most three of them. Typing "4a05" stores "405", and pasting
        // "1234" stores "123". Seats stay a string here, so any number conversion happens
        // elsewhere.
        AppTextField(
            value = editor.seats,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(seats = it.filter(Char::isDigit).take(3)))) },
            label = "Seats",
            placeholder = "40",
            keyboardType = KeyboardType.Number,
            isError = "seats" in editor.fieldErrors,
            supportingText = editor.fieldErrors["seats"],
        )

        AppTextField(
            value = editor.driverName,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(driverName = it))) },
            label = "Driver",
            placeholder = "Name",
        )
        // Phone fields accept any text. Only the keyboard hint differs from the name fields.
        AppTextField(
            value = editor.driverPhone,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(driverPhone = it))) },
            label = "Driver's phone",
            keyboardType = KeyboardType.Phone,
        )

        AppTextField(
            value = editor.attendantName,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(attendantName = it))) },
            label = "Attendant (optional)",
            placeholder = "Name",
        )
        AppTextField(
            value = editor.attendantPhone,
            onValueChange = { onIntent(VehiclesIntent.Field(editor.copy(attendantPhone = it))) },
            label = "Attendant's phone",
            keyboardType = KeyboardType.Phone,
        )

        // Both buttons share the busy flag, so neither can fire while either action runs.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            AppButton(
                "Cancel",
                { onIntent(VehiclesIntent.Close) },
                enabled = !editor.busy,
                variant = AppButtonVariant.Secondary,
                modifier = Modifier.weight(1f),
            )
            // Only saving drives the spinner here, while busy disables the button. During a
            // delete, Save is greyed out but shows no spinner.
            AppButton(
                "Save",
                { onIntent(VehiclesIntent.Save) },
                loading = editor.saving,
                enabled = !editor.busy,
                modifier = Modifier.weight(1f),
            )
        }
        // Removal is offered only for a vehicle that already exists. It shows its own spinner
        // through the deleting flag.
        if (editor.id != null) {
            AppButton(
                "Remove vehicle",
                { onIntent(VehiclesIntent.Delete) },
                loading = editor.deleting,
                enabled = !editor.busy,
                variant = AppButtonVariant.Alarm,
            )
        }
    }
}

// ---- Previews -------------------------------------------------------------

@Preview(widthDp = 400, heightDp = 500)
@Composable
fun VehiclesPreview() {
    // The first vehicle has a route, driver and phone, and the second has none, so both row styles
    // and the separator appear together.
    AppTheme(darkTheme = false) {
        VehiclesContent(
            VehiclesState(
                canManage = true,
                vehicles = listOf(
                    Vehicle(
                        id = 1, registrationNo = "PB 10 AB 1234", kind = VehicleKind.BUS,
                        seats = 40, routes = listOf("R-2 — Sector 17 loop"),
                        driverName = "Ravi Kumar", driverPhone = "9000000001",
                        attendantName = null, attendantPhone = null,
                    ),
                    Vehicle(2, "PB 10 CD 5678", VehicleKind.VAN, 12, null, null, null, null, emptyList()),
                ),
            ),
            {},
            {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
fun VehicleSheetPreview() {
    AppTheme(darkTheme = false) {
        // Renders the sheet for a new draft, since the draft has no id, so the Remove button is
        // absent.
        VehicleSheet(VehicleDraft(registrationNo = "PB 10 AB 1234", seats = "40"), {})
    }
}
