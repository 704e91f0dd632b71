package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Overflow icon for a mark, opening a dropdown menu of its other states.
@Composable
private fun MoreStates(
    value: MarkValue,
    gradedOnly: Boolean,
    onState: (String) -> Unit,
    onGrace: () -> Unit,
) {
    // The menu starts closed, and each item closes it after running its callback.
    val open = remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme

    Box(contentAlignment = Alignment.TopStart) {
        // Padding comes after clickable, so the whole 28dp square takes taps while the glyph is
        // drawn in the inner 20dp.
        Icon(
            Icons.Outlined.MoreVert,
            contentDescription = "More options for this mark",
            tint = scheme.onSurfaceVariant,
            modifier = Modifier.size(28.dp).clickable { open.value = true }.padding(4.dp),
        )
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Absent, exempt and extra credit appear only when gradedOnly is set, while Clear mark
            // is always offered.
            if (gradedOnly) {
                DropdownMenuItem(text = { Text("Absent") }, onClick = { onState("absent"); open.value = false })
                DropdownMenuItem(text = { Text("Exempt") }, onClick = { onState("exempt"); open.value = false })
                DropdownMenuItem(text = { Text("Extra credit") }, onClick = { onState("extra"); open.value = false })
                // Grace is offered only when the mark converts to more than zero marks, so a zero
                // mark hides this item.
                if (value.toMarks() > 0) {
                    DropdownMenuItem(text = { Text("Give grace…") }, onClick = { onGrace(); open.value = false })
                }
            }
            DropdownMenuItem(text = { Text("Clear mark") }, onClick = { onState("clear"); open.value = false })
        }
    }
}
