/*
 * Renders the screen where an organisation manages optional paid services, each holding fare tiers
 * that have a label, an amount and a billing frequency. OptionalServicesScreen collects the view
 * model's state and passes the State holder to OptionalServicesContent. That composable shows a
 * skeleton, a load-error banner or the scrollable body. The composables keep no form data of their
 * own. Every edit and button press goes back to the view model as an OptionalServicesIntent
 * through one onIntent callback, and the new state flows back down. At most one service card shows
 * the tier editor: the one whose id matches the state's tierForm. Transport-flagged services show
 * their tiers but get a note in place of the editor and the add/remove buttons.
 */
package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Bed
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFieldLabel
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppPanelCard
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBadge
import org.koin.compose.viewmodel.koinViewModel

/**
 * Entry point; the view model comes from Koin unless the caller passes one, and onBack is used
 * only by the top bar.
 */
@Composable
fun OptionalServicesScreen(
    onBack: () -> Unit,
    viewModel: OptionalServicesViewModel = koinViewModel(),
) {
    // Kept as a State object rather than a delegated value, so OptionalServicesContent reads
    // state.value itself and recomposes on each new emission.
    val state = viewModel.state.collectAsState()
    Scaffold(
        topBar = { OptionalServicesTopBar(onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        OptionalServicesContent(viewModel, state, padding)
    }
}

/**
 * Lays out the loaded screen: an optional action-error banner, help text, the add-service form,
 * then one card per service or an empty placeholder.
 */
@Composable
private fun Body(
    state: OptionalServicesState,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // widthIn comes before fillMaxWidth, so the column fills the screen only up to 760dp. The
    // padding sits after verticalScroll, so it scrolls with the content instead of staying fixed.
    Column(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 32.dp),
    ) {
        // This is the action error, separate from loadError, which replaces the whole body; here
        // the banner sits above still-usable content.
        state.error?.let {
            AppBanner(message = it, type = AppBannerType.Error)
            Spacer(Modifier.height(16.dp))
        }

        Text(
            "A service is a category — Transport, Hostel. Give it routes or room types with a fare; " +
                "students opt in from their own Fees tab.",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))

        // The card's content lambda supplies the ColumnScope receiver that AddServiceSection is
        // declared on.
        AppPanelCardV2(Modifier.fillMaxWidth()) {
            AddServiceSection(state, onIntent)
        }

        Spacer(Modifier.height(20.dp))
        if (state.services.isEmpty()) {
            EmptyServices()
        } else {
            // Spacers go only between cards, never before the first. For example, if
            // tierForm.serviceId is 7, the card for service 7 receives the form and every other
            // card receives null.
            state.services.forEachIndexed { index, svc ->
                if (index > 0) Spacer(Modifier.height(16.dp))
                // Only the service whose tier form is open gets the form.
                ServiceCard(svc, state.tierForm?.takeIf { it.serviceId == svc.id }, onIntent)
            }
        }
    }
}

/**
 * Placeholder card shown instead of the list when the state holds no services at all.
 */
@Composable
private fun EmptyServices() {
    val scheme = MaterialTheme.colorScheme

    AppPanelCardV2(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            "No services yet. Add Transport or Hostel above, then give it routes or room types.",
            modifier = Modifier.padding(16.dp),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// Picks an icon from keywords in the service name; lodging keywords take precedence over transport.
private fun serviceIcon(name: String): ImageVector {
    // Lower-casing makes the keyword match case-insensitive, and matching is by substring. So
    // "Caravan Club" contains "van" and gets the bus icon, while "Hostel Bus" gets the bed because
    // the first branch wins.
    val lower = name.lowercase()
    return when {
        lower.contains("hostel") || lower.contains("room") || lower.contains("mess") -> Icons.Outlined.Bed
        lower.contains("transport") || lower.contains("bus") || lower.contains("van") -> Icons.Outlined.DirectionsBus
        else -> Icons.Outlined.Sell
    }
}

// ── Tier editor sub-composable ────────────────────────────────────────────────

@Composable
private fun TierEditor(
    form: TierForm,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    // Draws the open tier form. Every field value is read from TierForm, and every change is sent
    // as an intent, so typed text appears only after the view model updates the form.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outlineVariant,
                shape = RoundedCornerShape(12.dp),
            )
            .padding(12.dp),
    ) {
        // Free-text tier name; each keystroke dispatches TierLabelChanged with the whole current
        // text.
        AppTextField(
            value = form.label,
            onValueChange = { onIntent(OptionalServicesIntent.TierLabelChanged(it)) },
            label = "Tier name",
            placeholder = "Route A — Sector 12, AC Room…",
        )

        Spacer(Modifier.height(10.dp))

        Row(verticalAlignment = Alignment.Top) {
            Box(modifier = Modifier.weight(1f)) {
                // The fare stays a String in the form. KeyboardType.Decimal only picks the soft
                // keyboard and filters nothing, so the raw text reaches the view model unparsed.
                AppTextField(
                    value = form.amount,
                    onValueChange = { onIntent(OptionalServicesIntent.TierAmountChanged(it)) },
                    label = "Fare (₹)",
                    placeholder = "1500",
                    keyboardType = KeyboardType.Decimal,
                )
            }

            Spacer(Modifier.width(10.dp))

            Box(modifier = Modifier.weight(1f)) {
                // ONE_TIME is left out, so a tier saved from this editor can only use one of the
                // other frequencies. The pairs map each display label to its enum value, so
                // onSelected hands the enum to the intent.
                val freqOptions = BillingFrequency.entries
                    .filter { it != BillingFrequency.ONE_TIME }
                    .map { it.label to it }

                // The shown selection is the label of the form's current frequency, not a local
                // choice.
                AppDropdownField(
                    label = "Billed",
                    selected = form.frequency.label,
                    options = freqOptions,
                    onSelected = { onIntent(OptionalServicesIntent.TierFrequencyChanged(it)) },
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The spinner follows form.isSubmitting from the view model, and the button does not
            // track submission itself.
            AppButton(
                text = "Save tier",
                onClick = { onIntent(OptionalServicesIntent.TierSubmit) },
                modifier = Modifier.weight(1f),
                loading = form.isSubmitting,
            )
            // Cancel sends TierDismissed and leaves the field values to the view model to handle.
            AppButton(
                text = "Cancel",
                onClick = { onIntent(OptionalServicesIntent.TierDismissed) },
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
            )
        }
    }
}

/**
 * Title, back action and subtitle are passed to the shared form top bar in that order.
 */
@Composable
private fun OptionalServicesTopBar(onBack: () -> Unit) {
    AppFormTopBar("Transport & hostel", onBack, "Optional services students opt into")
}

// Scaffold content: a skeleton while loading, an error banner on failure, otherwise the body.
@Composable
private fun OptionalServicesContent(
    viewModel: OptionalServicesViewModel,
    state: State<OptionalServicesState>,
    padding: PaddingValues,
) {
    // Fills the scaffold area, applies its insets, and aligns children TopCenter, so Body's
    // 760dp-capped column is centred on wide screens.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // isLoading is checked first, so a loadError appears only once loading has ended. The
        // error banner then takes the body's place, including the add form.
        if (state.value.isLoading) {
            AppFormSkeleton(listOf("Services"))
        } else if (state.value.loadError != null) {
            // The load-error banner is capped at 640dp and padded 24dp so it reads as a centred
            // message.
            AppBanner(
                state.value.loadError!!,
                AppBannerType.Error,
                Modifier
                    .widthIn(max = 640.dp)
                    .padding(24.dp),
            )
        } else {
            // Reads the state once, so the whole body renders from a single snapshot.
            val current = state.value
            // remember keyed on viewModel keeps the same function reference across recompositions.
            // Children therefore get a stable onIntent unless the view model instance changes.
            val onIntent = remember(viewModel) { viewModel::onIntent }
            Body(current, onIntent)
        }
    }
}

/**
 * New-service row with a weighted name field and a fixed-width Add button.
 */
@Composable
private fun ColumnScope.AddServiceSection(
    state: OptionalServicesState,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        AppFieldLabel(text = "New service")
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) {
                // The name lives in state.addServiceName, and each edit goes back through
                // AddServiceNameChanged.
                AppTextField(
                    value = state.addServiceName,
                    onValueChange = { onIntent(OptionalServicesIntent.AddServiceNameChanged(it)) },
                    placeholder = "Transport, Hostel…",
                )
            }
            Spacer(Modifier.width(12.dp))
            // AddServiceSubmit carries no text; the view model is expected to use the name it
            // already holds in state.
            AppButton(
                text = "Add",
                onClick = { onIntent(OptionalServicesIntent.AddServiceSubmit) },
                leadingIcon = Icons.Outlined.Add,
                loading = state.isAddingService,
                fullWidth = false,
            )
        }
    }
}

/**
 * One card per service: a header with an icon, name and tag, the list of tiers, then either a
 * transport note, the tier editor or the action buttons.
 */
@Composable
private fun ServiceCard(
    service: OptionalService,
    tierForm: TierForm?,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    AppPanelCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            // ── Header ────────────────────────────────────────────────────────────
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val tints = MaterialTheme.extendedColors.tints
                // The icon comes from the name, but the tint comes from the isTransport flag. A
                // service named "Hostel" with isTransport true shows a bed icon with the amber
                // tint.
                val (icon, iconFamily) = serviceIcon(service.name).let { vec ->
                    vec to if (service.isTransport) tints.amber else tints.plum
                }
                AuthBadge(icon = icon, family = iconFamily, size = 36.dp)

                Spacer(Modifier.width(12.dp))

                Text(
                    text = service.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                )

                // Transport services show a fixed tag instead of a tier count.
                if (service.isTransport) {
                    AppGreyTag("Set from Transport")
                } else {
                    // Pluralised count: 0 gives "No tiers", 1 gives "1 tier" and 3 gives "3
                    // tiers".
                    val labelCount = when (service.tiers.size) {
                        0 -> "No tiers"
                        1 -> "1 tier"
                        else -> "${service.tiers.size} tiers"
                    }
                    AppGreyTag(labelCount)
                }
            }

            HorizontalDivider(color = scheme.surfaceVariant)

            Column(Modifier.padding(16.dp)) {

                // ── Filled tiers ──────────────────────────────────────────────────
                if (service.tiers.isEmpty()) {
                    Text(
                        text = "No tiers yet — add a route or room type.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // Faint dividers are drawn only between tiers, so a single tier has none.
                    service.tiers.forEachIndexed { index, tier ->
                        if (index > 0) {
                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 10.dp),
                                color = scheme.outlineVariant.copy(alpha = 0.35f),
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(
                                    tier.label,
                                    style = MaterialTheme.typography.bodyLarge,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Text(
                                    tier.billingFrequency.label,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = scheme.onSurfaceVariant,
                                )
                            }
                            // The amount is shown through formatInrFull, next to the label and
                            // frequency on the left.
                            Text(
                                formatInrFull(tier.amount),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.ExtraBold,
                                color = scheme.onSurface,
                            )
                            Spacer(Modifier.width(4.dp))
                            // The delete intent carries both the service id and the tier id. This
                            // button appears on transport services too, since the tier list is
                            // drawn regardless of isTransport.
                            IconButton(onClick = {
                                onIntent(OptionalServicesIntent.DeleteTier(service.id, tier.id))
                            }) {
                                Icon(
                                    imageVector = Icons.Outlined.Delete,
                                    contentDescription = "Delete tier",
                                    tint = scheme.onSurfaceVariant,
                                    modifier = Modifier.size(18.dp),
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))

                // ── Action row / tier editor ──────────────────────────────────────
                if (service.isTransport) {
                    // isTransport is checked before tierForm, so a transport service never shows
                    // the editor or the Add tier and Remove service buttons, even if a form names
                    // its id.
                    Text(
                        "Fares follow the stop. Edit the bands in Transport → Fares.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (tierForm != null) {
                    // tierForm is non-null only for the service Body matched, and the editor
                    // replaces the action row while it is open.
                    TierEditor(form = tierForm, onIntent = onIntent)
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // AddTierClicked carries this service's id, which Body compares with
                        // tierForm.serviceId to decide which card shows the editor.
                        AppButton(
                            text = "Add tier",
                            onClick = { onIntent(OptionalServicesIntent.AddTierClicked(service.id)) },
                            modifier = Modifier.weight(1f),
                            variant = AppButtonVariant.Secondary,
                            leadingIcon = Icons.Outlined.Add,
                            fullWidth = false,
                        )
                        // Remove service sends only the id, and this screen asks for no
                        // confirmation before dispatching it.
                        AppButton(
                            text = "Remove service",
                            onClick = { onIntent(OptionalServicesIntent.DeleteService(service.id)) },
                            modifier = Modifier.weight(1f),
                            variant = AppButtonVariant.Secondary,
                            fullWidth = false,
                        )
                    }
                }
            }
        }
    }
}
