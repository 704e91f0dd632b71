package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField

/**
 * The dialog validates but never closes itself after a valid add; the caller decides whether to
 * dismiss.
 */
@Composable
private fun AddColumnDialog(
    existingNames: List<String>,
    onAdd: (name: String, frequency: BillingFrequency, rule: BillingRule, prefill: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the entries across rotation.
    var name by rememberSaveable { mutableStateOf("") }
    var nameError by rememberSaveable { mutableStateOf<String?>(null) }
    var rule by rememberSaveable { mutableStateOf(BillingRule.entries.first()) }
    var frequency by rememberSaveable { mutableStateOf(BillingFrequency.MONTHLY) }
    var prefill by rememberSaveable { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add a fee column") },
        confirmButton = {
            TextButton(
                onClick = {
                    val trimmed = name.trim()
                    when {
                        trimmed.isEmpty() -> nameError = "Enter a name"
                        // The match ignores case and uses the trimmed input, so " transport " is
                        // rejected when "Transport" exists; existingNames entries are compared as
                        // given.
                        existingNames.any { it.equals(trimmed, ignoreCase = true) } ->
                            nameError = "That name is already used"
                        else -> onAdd(trimmed, frequency, rule, prefill.trim())
                    }
                },
            ) { Text("Add") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        text = {
            Column(Modifier) {
                AppTextField(
                    value = name,
                    onValueChange = { name = it; nameError = null },
                    label = "Fee head name",
                    placeholder = "e.g. Transport",
                    isError = nameError != null,
                    errorText = nameError,
                )
                Spacer(Modifier.height(12.dp))
                AppDropdownField(
                    label = "Charge type",
                    options = BillingRule.entries.map { it.label to it },
                    selected = rule.label,
                    onSelected = { rule = it },
                )
                // Explains what the chosen charge type does.
                Spacer(Modifier.height(4.dp))
                Text(
                    rule.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // One-time rules hide the cycle picker, but onAdd still receives whatever
                // frequency was last set, MONTHLY if it was never changed.
                if (!rule.isOnce) {
                    Spacer(Modifier.height(12.dp))
                    // ONE_TIME is left out here, so a recurring rule can never be paired with it
                    // from this picker.
                    AppDropdownField(
                        label = "Billing cycle",
                        options = BillingFrequency.entries
                            .filter { it != BillingFrequency.ONE_TIME }
                            .map { it.label to it },
                        selected = frequency.label,
                        onSelected = { frequency = it },
                    )
                }
                Spacer(Modifier.height(12.dp))
                // Prefill is passed on only trimmed, not parsed; a blank field arrives as an empty
                // string.
                AppTextField(
                    value = prefill,
                    onValueChange = { prefill = it },
                    label = "Amount for all classes (optional)",
                    placeholder = "Leave blank to fill per class",
                    keyboardType = KeyboardType.Decimal,
                    supportingText = "Pre-fills every class's cell; you can still adjust each one before saving.",
                )
            }
        },
    )
}
