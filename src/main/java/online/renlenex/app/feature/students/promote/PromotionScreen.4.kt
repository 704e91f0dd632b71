package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.appLinkColor

// Summary row of student counts with a "Set all" dropdown.
@Composable
private fun CountsLine(state: PromotionState, onIntent: (PromotionIntent) -> Unit) {
    val c = MaterialTheme.colorScheme
    // The open flag lives in this composition rather than in PromotionState, so it resets if the
    // line leaves composition.
    var open by remember { mutableStateOf(false) }
    // Rows not counted as included, e.g. 30 rows with 27 included gives 3 left out.
    val excluded = state.rows.size - state.includedCount
    val parts = buildList {
        // Pluralises the noun: 1 student, 2 students.
        add("${state.rows.size} student${if (state.rows.size == 1) "" else "s"}")
        // Promote is always listed, even at 0. Retain, pass out and left out appear only when
        // above zero.
        add("${state.promotedCount} promote")
        if (state.retainedCount > 0) add("${state.retainedCount} retain")
        // The verb agrees with the count: 1 passes out, 3 pass out.
        if (state.passedOutCount > 0) add("${state.passedOutCount} pass${if (state.passedOutCount == 1) "es" else ""} out")
        if (excluded > 0) add("$excluded left out")
    }
    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the summary take the spare width, keeping "Set all" at the row's end.
        Text(parts.joinToString(" · "), color = c.onSurfaceVariant, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // The Box anchors the dropdown to the "Set all" text.
        Box {
            Text("Set all", color = appLinkColor(), fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { open = true }.padding(6.dp))
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                DropdownMenuItem(text = { Text("→ Promote") }, onClick = {
                    open = false; onIntent(PromotionIntent.SetAll(PromotionAction.Promote))
                })
                DropdownMenuItem(text = { Text("↺ Retain") }, onClick = {
                    open = false; onIntent(PromotionIntent.SetAll(PromotionAction.Retain))
                })
            }
        }
    }
}
