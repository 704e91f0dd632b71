package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.ui.component.AlertDialogV2

@Composable
private fun ClassPick(
    label: String, value: String, classes: List<SchoolClass>,
    enabled: Boolean, modifier: Modifier, onPick: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val open = remember { mutableStateOf(false) }
    // The Box is the dropdown menu's anchor.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The clip comes before clickable so the ripple follows the rounded corners. When enabled
        // is false, the menu cannot be opened.
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(enabled = enabled, onClickLabel = "Change") { open.value = true }
                .padding(vertical = 4.dp),
        ) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleSmall, color = scheme.onSurface,
                fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // With an empty list, the menu opens with no items.
            classes.forEach { c ->
                DropdownMenuItem(text = { Text(c.name) }, onClick = { onPick(c.id); open.value = false })
            }
        }
    }
}

@Composable
private fun YearDialog(state: PromotionState, onIntent: (PromotionIntent) -> Unit, onDismiss: () -> Unit) {
    AlertDialogV2(
        onDismissRequest = onDismiss,
        title = { Text("Open the next academic year?") },
        text = {
            Column {
                Text(
                    "The next session (named after Nepal's fiscal year) becomes current, with its " +
                        "holiday weeks, solar months and rollover pre-seeded. Year-specific settings " +
                        "and subjects start empty, as when New Year was opened from setup.",
                )
                // The actual open action sits in the text slot and only sends the intent. The
                // dialog stays up, and the button is disabled while state.openingYear is set so
                // repeated taps cannot send OpenNextYear twice.
                TextButton(
                    onClick = { onIntent(PromotionIntent.OpenNextYear) },
                    enabled = !state.openingYear,
                ) { Text("Open it") }
            }
        },
        confirmButton = { TextButton(onClick = { onDismiss() }) { Text("Cancel") } },
    )
}
