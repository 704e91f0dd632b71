package online.renlenex.app.feature.transport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency

// The frequency dropdown picker draws a bordered, clickable row with the selected
// frequency's label and an arrow, and a dropdown menu of choices.
@Composable
private fun FrequencyPicker(
    selected: BillingFrequency,
    enabled: Boolean,
    onPick: (BillingFrequency) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    var open by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // The Box anchors the menu: DropdownMenu positions itself against its parent, so it opens at
    // this row.
    Box {
        Row(
            modifier = Modifier
                .border(1.dp, scheme.outlineVariant, shape)
                .background(scheme.surface, shape)
                .clickable(enabled = enabled) { open = true }
                .padding(start = 10.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected.label, style = MaterialTheme.typography.bodyMedium)
            // The arrow is decorative, so contentDescription is null and the Text label carries
            // the meaning.
            Icon(
                Icons.Filled.ArrowDropDown, contentDescription = null,
                tint = scheme.onSurfaceVariant,
            )
        }
        // Dismissing (tapping outside or pressing back) only closes the menu and does not call
        // onPick, so the selection is unchanged.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Lists every constant in declaration order, including the one already selected.
            BillingFrequency.values().forEach { f ->
                DropdownMenuItem(
                    text = { Text(f.label) },
                    onClick = { onPick(f); open = false },
                )
            }
        }
    }
}
