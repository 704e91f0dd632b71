package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency

@Composable
private fun BandsSection(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    val scheme = MaterialTheme.colorScheme

    Column(modifier = modifier) {
        // The hint is shown only when there are no drafts; the loop below then draws nothing.
        if (state.drafts.isEmpty()) {
            Text(
                "No bands yet. Most schools use three or four — " +
                    "Up to 3 km, 3–6 km, Over 6 km — and put every stop in one.",
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
        }
        state.drafts.forEachIndexed { i, draft ->
            if (i > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))
            BandRow(draft = draft, state = state, onIntent = onIntent)
        }
    }
}

@Composable
private fun ConsequenceList(consequences: List<String>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each consequence is its own line, 4dp apart; an empty list leaves only the padding.
        consequences.forEach { line ->
            Text(
                line,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BandRow(
    draft: BandDraft,
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Name, fare, billing frequency and stop count; wraps on narrow screens.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BandField(
                value = draft.label,
                onValueChange = { onIntent(FaresIntent.SetLabel(draft.key, it)) },
                modifier = Modifier.widthIn(min = 140.dp).weight(1f),
                placeholder = "Band name",
                enabled = state.canEdit,
            )
            BandField(
                value = draft.amount,
                onValueChange = { onIntent(FaresIntent.SetAmount(draft.key, it)) },
                modifier = Modifier.width(110.dp),
                placeholder = "₹ Fare",
                numeric = true,
                enabled = state.canEdit,
                prefix = "₹ ",
            )
            FrequencyPicker(
                selected = draft.frequency,
                enabled = state.canEdit,
                onPick = { onIntent(FaresIntent.SetFrequency(draft.key, it)) },
            )
            // For example, 0 shows "No stops", 1 shows "1 stop" and 3 shows "3 stops".
            Text(
                if (draft.stops == 0) "No stops"
                else "${draft.stops} stop${if (draft.stops == 1) "" else "s"}",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun FrequencyPicker(
    selected: BillingFrequency,
    enabled: Boolean,
    onPick: (BillingFrequency) -> Unit,
) {
    // This flag is held by remember, not rememberSaveable, so an open menu closes on configuration
    // change.
    var open by remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme
    Box {
        OutlinedButton(
            onClick = { open = true },
            enabled = enabled,
            modifier = Modifier.widthIn(min = 100.dp),
            border = ButtonDefaults.outlinedButtonBorder,
        ) {
            Text(selected.displayName())
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Only the frequencies returned by fees() are offered, whichever frequency the band
            // currently has.
            BillingFrequency.fees().forEach { f ->
                DropdownMenuItem(
                    text = { Text(f.displayName(), color = scheme.onSurface) },
                    onClick = { open = false; onPick(f) },
                )
            }
        }
    }
}

@Composable
private fun BandField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    numeric: Boolean = false,
    enabled: Boolean = true,
    prefix: String? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder) },
        singleLine = true,
        enabled = enabled,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
        ),
        prefix = if (prefix != null) { { Text(prefix) } } else null,
        textStyle = MaterialTheme.typography.bodyMedium,
    )
}
