package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppInput
import online.renlenex.app.ui.component.AppPanelCard
import online.renlenex.app.ui.component.AuthBadge

/**
 * One card per optional service. A non-null tierForm means the inline tier editor is open on this
 * card.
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
                // The icon is picked from the service name, while the colour family depends only
                // on isTransport: amber for transport, plum otherwise.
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

                // Transport services show where their fares come from instead of a tier count,
                // since their tiers are not edited here.
                if (service.isTransport) {
                    AppGreyTag("Set from Transport")
                } else {
                    // Zero and one are special-cased so the wording reads right. For example, 3
                    // tiers gives "3 tiers".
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
                    // Dividers go only between rows (index > 0), so n tiers get n - 1 dividers.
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
                            Text(
                                formatInrFull(tier.amount),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.ExtraBold,
                                color = scheme.onSurface,
                            )
                            Spacer(Modifier.width(4.dp))
                            // The intent names both the service id and the tier id rather than a
                            // list position, so the delete stays tied to this exact tier.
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
                    Text(
                        "Fares follow the stop. Edit the bands in Transport → Fares.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (tierForm != null) {
                    // Reached only for non-transport services. The transport branch is checked
                    // first, so a non-null tierForm on a transport card is never shown.
                    TierEditor(form = tierForm, onIntent = onIntent)
                } else {
                    // Both buttons share the row equally and are hidden while the tier editor is
                    // open, so a service cannot be removed mid-edit.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        AppButton(
                            label = "Add tier",
                            onClick = { onIntent(OptionalServicesIntent.AddTierClicked(service.id)) },
                            modifier = Modifier.weight(1f),
                            variant = AppButtonVariant.Secondary,
                            leadingIcon = Icons.Outlined.Add,
                            fullWidth = false,
                        )
                        AppButton(
                            label = "Remove service",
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

// ─────────────────────────────────────────────────────────────────────────────
// Inline tier editor (non-transport only)
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun TierEditor(
    form: TierForm,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    // The editor holds no state of its own. Each edit only emits an intent, and the fields change
    // only when the caller passes back an updated form.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        AppInput(
            label = "Name",
            value = form.label,
            onValueChange = { onIntent(OptionalServicesIntent.TierLabelChanged(it)) },
            placeholder = "Morning tuition",
        )
        // The amount stays as the raw text typed. The decimal keyboard only suggests input, and
        // nothing here parses or checks the value.
        AppInput(
            label = "Amount",
            value = form.amount,
            onValueChange = { onIntent(OptionalServicesIntent.TierAmountChanged(it)) },
            placeholder = "₹",
            keyboardType = KeyboardType.Decimal,
            leading = "₹",
        )

        // Frequency chips — equal-width two-column grid.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips follow the declaration order of BillingFrequency. Adding or reordering entries
            // reflows the grid, two per row.
            BillingFrequency.entries.chunked(2).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    rowItems.forEach { freq ->
                        FilterChip(
                            selected = freq == form.frequency,
                            onClick = { onIntent(OptionalServicesIntent.TierFrequencyChanged(freq)) },
                            modifier = Modifier.weight(1f),
                            label = {
                                Text(
                                    freq.label,
                                    style = MaterialTheme.typography.labelMedium,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                                )
                            },
                        )
                    }
                    // pad last row if odd count
                    if (rowItems.size == 1) {
                        // Empty weighted filler for an odd last row, so the lone chip keeps half
                        // the width instead of stretching across the row. For example, five
                        // entries chunk into rows of 2, 2 and 1, and the last chip still takes one
                        // of two equal shares.
                        Box(Modifier.weight(1f))
                    }
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // SaveTierClicked carries no data, so whoever handles it must read the label, amount
            // and frequency from the current form.
            AppButton(
                label = "Add",
                onClick = { onIntent(OptionalServicesIntent.SaveTierClicked) },
                modifier = Modifier.weight(1f),
            )
            AppButton(
                label = "Cancel",
                onClick = { onIntent(OptionalServicesIntent.CancelTierClicked) },
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
            )
        }
    }
}
