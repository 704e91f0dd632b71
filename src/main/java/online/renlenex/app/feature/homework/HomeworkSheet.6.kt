package online.renlenex.app.feature.homework

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both texts are emitted as separate items of the enclosing flow row, so the Change link can wrap
 * below the label.
 */
@Composable
private fun FlowRowScope.AssignedOnRowContent(label: String, scheme: ColorScheme, draft: HomeworkDraft, changing: MutableState<Boolean>) {
    Text("Set for ${label}", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
    // The click lambda is remembered without keys, so it keeps the first `changing` state passed
    // in. Clicks are ignored while `draft.busy` is set.
    Text("Change", modifier = Modifier.clickable(enabled = !draft.busy, onClick = remember { { changing.value = true } }).padding(4.dp), style = MaterialTheme.typography.bodySmall, color = scheme.onPrimaryContainer, fontWeight = FontWeight.Bold)
}
