/*
 * Shows a bottom sheet that puts a student on a bus route stop, or changes their stop.
 * StopPickerSheet gets a view model keyed to the student and collects its state. It renders the
 * stateless StopPickerContent inside a modal sheet frame. Each user choice goes back to the view
 * model as an intent, and a Done effect closes the sheet through onDismiss. The content shows a
 * loading message, an empty-routes message or the two dropdowns, in that priority. Stop labels
 * join name, pickup time and formatted fare with " · ", and listOfNotNull drops a missing pickup
 * time.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.feature.students.detail.DetailRows
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.ModalBottomSheetV2

/**
 * Sample monthly fare bands used as preview data.
 */
val previewBands = listOf(
    FareBand(1, "Up to 3 km", "800.00", BillingFrequency.MONTHLY, 12),
    FareBand(2, "3–6 km", "1100.00", BillingFrequency.MONTHLY, 13),
    FareBand(3, "Over 6 km", "1400.00", BillingFrequency.MONTHLY, 6),
)

/** A stop on the dropdown — name, pickup time, and what the band bills — rather than a bare band label. */
fun stopOption(stop: Stop): String =
    listOfNotNull(stop.name, stop.pickupTime, formatInrFull(stop.band.amount)).joinToString(" · ")

/**
 * Gives the noun used after "a" in the fare sentence, so MONTHLY reads "a month" and ONE_TIME
 * reads "a bill". The when has no else, so a new BillingFrequency value will not compile until it
 * is mapped here.
 */
fun BillingFrequency.periodWord(): String = when (this) {
    BillingFrequency.MONTHLY -> "month"
    BillingFrequency.QUARTERLY -> "quarter"
    BillingFrequency.TERM -> "term"
    BillingFrequency.HALF_YEARLY -> "half-year"
    BillingFrequency.ANNUAL -> "year"
    BillingFrequency.ONE_TIME -> "bill"
}

/** One label / value line of a detail card, as the profile's [DetailRows] draw it. */
@Composable
fun KeyValue(label: String, value: String) = DetailRows(listOf(label to value))

/**
 * Entry point: wires the view model to the sheet and closes the sheet when the view model reports
 * it is done. Callers pass the current route and stop only when moving a student who already has
 * one.
 */
@Composable
fun StopPickerSheet(
    studentId: Long,
    studentName: String,
    currentRouteId: Long? = null,
    currentStopId: Long? = null,
    onDismiss: () -> Unit,
) {
    // The key includes studentId, so each student gets a separate view model instance.
    // parametersOf is positional, so the order (student, route, stop) must match what the Koin
    // definition reads.
    val viewModel: StopPickerViewModel =
        koinViewModel(key = "stop-picker-$studentId") {
            parametersOf(studentId, currentRouteId, currentStopId)
        }
    val state by viewModel.state.collectAsState()

    // Keyed on the view model, so collection starts once per instance. Only Done closes the sheet,
    // and any other effect is ignored here.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect -> if (effect is StopPickerEffect.Done) onDismiss() }
    }

    // The sheet frame and Cancel share the same onDismiss, so closing by swipe, by scrim or by
    // Cancel behaves alike.
    StopPickerSheetFrame(onDismiss = onDismiss) {
        StopPickerContent(state = state, studentName = studentName, onIntent = viewModel::onIntent, onDismiss = onDismiss)
    }
}

@Composable
private fun StopPickerSheetFrame(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(onDismissRequest = onDismiss, sheetState = sheetState) {
        content()
    }
}

/**
 * Holds no state of its own and renders only from state, which lets the preview drive it with a
 * hand-built StopPickerState.
 */
@Composable
fun StopPickerContent(
    state: StopPickerState,
    studentName: String,
    onIntent: (StopPickerIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    // Scrolls when the content is taller than the sheet; keeps clear of the bottom system bars
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The title switches on isMove: "Change stop" for an existing assignment, "Put on a bus"
        // otherwise.
        Column {
            Text(
                if (state.isMove) "Change stop" else "Put on a bus",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                studentName,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The error banner sits outside the when below, so it shows alongside the loading text,
        // the empty message or the pickers.
        state.error?.let { AppBanner(it, AppBannerType.Error) }

        when {
            // Order matters: loading is checked before the empty-routes test, so an empty list
            // during loading does not show "No routes yet".
            state.loading -> Text(
                "Loading routes…",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            state.routes.isEmpty() -> Text(
                "No routes yet. Add one under Transport first.",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> {
                // Each route name is paired with its id, and PickRoute is sent with the selected
                // value. The dropdown is locked while a save is in flight.
                AppDropdownField(
                    label = "Route",
                    selectedLabel = state.selectedRoute?.name ?: "Pick a route",
                    options = state.routes.map { it.name to it.id },
                    onSelected = { onIntent(StopPickerIntent.PickRoute(it)) },
                    enabled = !state.saving,
                )

                // With no stop chosen, the label reads "Loading stops…" while stops load and "Pick
                // a stop" otherwise. The field stays disabled until the route's stops arrive.
                AppDropdownField(
                    label = "Stop",
                    selectedLabel = state.selectedStop?.let(::stopOption)
                        ?: if (state.loadingStops) "Loading stops…" else "Pick a stop",
                    options = state.stops.map { stopOption(it) to it.id },
                    onSelected = { onIntent(StopPickerIntent.PickStop(it)) },
                    enabled = !state.saving && state.stops.isNotEmpty(),
                )

                // States the cost of the chosen stop's band. For example, a MONTHLY band reads as
                // its formatted amount followed by "a month from the next bill."
                state.selectedStop?.let {
                    Text(
                        "${formatInrFull(it.band.amount)} a ${it.band.billingFrequency.periodWord()} from the next bill.",
                        color = scheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                // A route with no stops yet can't be used here — say so.
                if (state.route != null && state.stops.isEmpty() && !state.loadingStops) {
                    // Shown only once loading has finished and a route is loaded, so a route whose
                    // stops are still loading is not reported as empty.
                    Text(
                        "This route has no stops yet.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        Spacer(Modifier.height(2.dp))
        // Both buttons take equal width through weight(1f). Save's enablement comes entirely from
        // state.canSave, and it shows a spinner while saving.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            AppButton(
                text = "Cancel",
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
                enabled = !state.saving,
            )
            AppButton(
                text = "Save",
                onClick = { onIntent(StopPickerIntent.Save) },
                modifier = Modifier.weight(1f),
                enabled = state.canSave,
                loading = state.saving,
            )
        }
    }
}

/**
 * Indexes route.stops[1], so the sample route must have at least two stops or the preview throws.
 */
@Preview(widthDp = 400, heightDp = 520)
@Composable
private fun StopPickerPreview() {
    val route = sampleRouteDetail()
    // Wrap in AppTheme so the preview renders with the app's theme
    AppTheme(false) {
        StopPickerContent(
            state = StopPickerState(
                loading = false,
                routes = sampleOverview().routes,
                selectedRouteId = route.id,
                route = route,
                currentStopId = route.stops[1].id,
            ),
            studentName = "Tara Sen · 1-A",
            onIntent = {},
            onDismiss = {},
        )
    }
}
