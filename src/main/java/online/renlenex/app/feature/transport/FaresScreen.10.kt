package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import online.renlenex.app.domain.model.BillingFrequency

@Composable
private fun FrequencyPicker(
    selected: BillingFrequency,
    enabled: Boolean,
    onPick: (BillingFrequency) -> Unit,
) {
    // The menu closes on dismiss and after a pick.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }, enabled = enabled) {
            Text(selected.label)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // One-time billing is not offered as a recurring frequency.
            BillingFrequency.entries.filter { it != BillingFrequency.ONE_TIME }.forEach { f ->
                DropdownMenuItem(text = { Text(f.label) }, onClick = {
                    open = false
                    onPick(f)
                })
            }
        }
    }
}

/**
 * A single-line text field; numeric only selects a number keyboard and does not filter what is
 * typed.
 */
@Composable
private fun BandField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    numeric: Boolean = false,
    enabled: Boolean = true,
    prefix: String = "",
) {
    val scheme = MaterialTheme.colorScheme
    // Local TextFieldValue keeps the cursor; it is reset when the value changes from outside.
    var lastExternal by remember { mutableStateOf(value) }
    val field = remember { mutableStateOf(TextFieldValue(value)) }
    // The field is rebuilt from value whenever value differs from the last value seen, whether the
    // change came from typing or from outside.
    if (value != lastExternal) {
        lastExternal = value
        field.value = TextFieldValue(value)
    }
    // Only text changes reach onValueChange; cursor and selection moves stay in the local field.
    BasicTextField(
        value = field.value,
        onValueChange = { new ->
            field.value = new
            if (new.text != value) onValueChange(new.text)
        },
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium,
        keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
        decorationBox = { inner ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The prefix is drawn only once there is text, so it never sits beside the
                // placeholder.
                if (prefix.isNotEmpty() && value.isNotEmpty()) {
                    Text(prefix, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
                }
                Box {
                    // The placeholder shares the Box with the input, so it is drawn underneath and
                    // shows only while value is empty.
                    if (value.isEmpty()) Text(placeholder, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
                    inner()
                }
            }
        },
    )
}
