package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField

// ── Tier editor sub-composable ────────────────────────────────────────────────

@Composable
private fun TierEditor(
    form: TierForm,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    // Stateless editor: every field reads from form and sends each change back through onIntent,
    // so nothing typed is kept unless the form is updated.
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
        AppTextField(
            value = form.label,
            onValueChange = { onIntent(OptionalServicesIntent.TierLabelChanged(it)) },
            label = "Tier name",
            placeholder = "Route A — Sector 12, AC Room…",
        )

        Spacer(Modifier.height(10.dp))

        Row(verticalAlignment = Alignment.Top) {
            // Equal weights give the fare and frequency fields half the row each, minus the
            // spacer.
            Box(modifier = Modifier.weight(1f)) {
                // The fare stays as raw text. The Decimal keyboard only changes the keyboard
                // layout, so any string can still reach TierAmountChanged.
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
                // ONE_TIME is left out, so a tier can only be billed on a recurring frequency.
                // Each option pairs a display label with its enum value, and the current choice is
                // matched by label.
                val freqOptions = BillingFrequency.entries
                    .filter { it != BillingFrequency.ONE_TIME }
                    .map { it.label to it }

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
            // Only Save shows the loading state while form.isSubmitting is set.
            AppButton(
                label = "Save tier",
                onClick = { onIntent(OptionalServicesIntent.TierSubmit) },
                modifier = Modifier.weight(1f),
                loading = form.isSubmitting,
            )
            AppButton(
                label = "Cancel",
                onClick = { onIntent(OptionalServicesIntent.TierDismissed) },
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
            )
        }
    }
}
