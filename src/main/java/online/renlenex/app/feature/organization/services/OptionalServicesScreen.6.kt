package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Hotel
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ServiceTier

@Composable
private fun Body(
    state: OptionalServicesState,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    // Held tiers are reduced to a set so that two services of the same tier count once when
    // working out what can still be added.
    val heldTiers = state.heldServices.map {
        it.tier
    }.toSet()
    // Keyed on the set, so the filter reruns only when the held tiers change, not on every
    // recomposition. For example, holding only Transport leaves every other tier in
    // ServiceTier.entries, in declaration order.
    val available = remember(heldTiers) {
        ServiceTier.entries.filter {
            it !in heldTiers
        }
    }
    // Plain remember, so an open picker collapses again if the composition is recreated, for
    // example on rotation.
    var showAdd by remember {
        mutableStateOf(false)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            SectionHeader(Icons.Outlined.Storefront, "Services your organization runs")
        }
        // With no services held, only the empty panel is shown. The add picker lives in the else
        // branch and does not appear here.
        if (state.heldServices.isEmpty()) {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    EmptyServices()
                }
            }
        } else {
            // Keying by id keeps each card's composition attached to its service when another one
            // is removed. Ids must be unique within the list, because a lazy list rejects
            // duplicate keys.
            items(state.heldServices, key = { it.id }) { service ->
                ServiceCard(
                    service = service,
                    locationError = state.locationErrorServiceId == service.id,
                    onRemove = { onIntent(OptionalServicesIntent.RemoveService(service.id)) },
                    onUpdateLocation = { loc -> onIntent(
                        OptionalServicesIntent.UpdateServiceLocation(
                            service.id,
                            loc
                        )
                    ) }
                )
            }
            // Once every tier is held there is nothing to pick, so the add row disappears entirely
            // rather than showing an empty picker.
            if (available.isNotEmpty()) {
                item {
                    if (!showAdd) {
                        TextButton(onClick = { showAdd = true }, modifier = Modifier.fillMaxWidth()) {
                            Icon(Icons.Outlined.AddCircleOutline, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("Add another service")
                        }
                    } else {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text("Pick a service to add:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            TextButton(onClick = { showAdd = false }) { Text("Cancel") }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Nothing is ever marked selected, because a picked tier becomes held and
                        // then drops out of available. The picker closes straight after the intent
                        // is sent.
                        PillRow(
                            label = "SERVICE",
                            options = available,
                            selected = null,
                            onSelect = { tier ->
                                onIntent(OptionalServicesIntent.AddService(tier))
                                showAdd = false
                            },
                            labelOf = { it.label }
                        )
                    }
                }
            }
        }
        // The error sits directly above Continue, so it stays next to the action that usually
        // caused it.
        state.error?.let { msg ->
            item { ErrorPanel(message = msg) }
        }
        item {
            // Disabled while saving so that repeated taps cannot send several Continue intents
            // during one save.
            Button(
                onClick = { onIntent(OptionalServicesIntent.Continue) },
                enabled = !state.saving,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (state.saving) {
                    CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // The arrow is dropped when nothing is held, which marks that continuing skips the
                // services step.
                Text(if (state.heldServices.isEmpty()) "Continue" else "Continue →")
            }
        }
    }
}

@Composable
private fun EmptyServices() {
    val scheme = MaterialTheme.colorScheme
    AppPanelCard {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(scheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.DirectionsBus,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = scheme.onPrimaryContainer,
                )
            }
            Spacer(Modifier.height(12.dp))
            Text("No services yet", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(
                "Add Transport or Hostel above to get started.",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * One card per held service: a header with remove, then the location, then an inline error when
 * this service's location failed to save.
 */
@Composable
private fun ServiceCard(
    service: OrganizationService,
    locationError: Boolean,
    onRemove: () -> Unit,
    onUpdateLocation: (LocationInput?) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tier = service.tier
    Card(
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.padding(0.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(scheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        when (tier) {
                            ServiceTier.Transport -> Icons.Outlined.DirectionsBus
                            ServiceTier.Hostel -> Icons.Outlined.Hotel
                            else -> Icons.Outlined.Build
                        },
                        contentDescription = null,
                        tint = scheme.onPrimaryContainer,
                        modifier = Modifier.size(16.dp),
                    )
                }
                Spacer(Modifier.width(7.dp))
                Text(tier.label, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onRemove, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Outlined.Close,
                        contentDescription = "Remove ${tier.label}",
                        modifier = Modifier.size(18.dp),
                        tint = scheme.onSurfaceVariant,
                    )
                }
            }
            Text(
                "LOCATION",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurfaceVariant,
            )
            // A missing location offers an add button. A present one is shown as a chip whose
            // click does nothing, so it only displays the label.
            when (
                val loc = service.location
            ) {
                null -> {
                    Button(
                        onClick = { onUpdateLocation(TEST_LOCATION) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Outlined.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Add location")
                    }
                }
                else -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AssistChip(
                            onClick = {},
                            label = { Text(loc.label) },
                            leadingIcon = {
                                Icon(Icons.Outlined.LocationOn, contentDescription = null, modifier = Modifier.size(16.dp))
                            },
                        )
                    }
                }
            }
            // Only the card whose id equals locationErrorServiceId shows this message, so at most
            // one card shows it at a time.
            if (locationError) {
                Text(
                    "Could not save location. Try again.",
                    color = scheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
