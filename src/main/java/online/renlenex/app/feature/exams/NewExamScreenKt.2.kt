package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppLoadingBlock

// Card listing the classes, with bulk clear/select-all buttons and a checkbox row per class.
@Composable private fun ClassPickerPanel(state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Card {
        when {
            // With no classes, a loading flag shows the spinner and otherwise the empty note. So
            // the count and bulk buttons appear only once at least one class exists.
            state.classes.isEmpty() -> if (state.isLoading) AppLoadingBlock() else EmptyNote("No classes for this year yet.")

            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "${state.selectedClassIds.size} of ${state.classes.size} selected",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                    // Enabled only when something is selected, so the action always changes state.
                    TextButton(
                        onClick = { onIntent(NewExamIntent.AllClassesToggled(false)) },
                        enabled = state.selectedClassIds.isNotEmpty(),
                    ) { Text("Clear") }
                    // Enabled only while fewer ids are selected than classes listed. For example,
                    // 3 of 5 keeps it active, and 5 of 5 disables it.
                    TextButton(
                        onClick = { onIntent(NewExamIntent.AllClassesToggled(true)) },
                        enabled = state.selectedClassIds.size < state.classes.size,
                    ) { Text("Select all") }
                }
                Rule()
                state.classes.forEachIndexed { index, klass ->
                    if (index > 0) Spacer(Modifier.height(2.dp))
                    // Checked state comes only from id membership in the selected set.
                    val selected = klass.id in state.selectedClassIds
                    // The whole row toggles on tap, so hitting the label works as well as the
                    // icon.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onIntent(NewExamIntent.ClassToggled(klass.id)) }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = if (selected) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
                            contentDescription = null,
                            tint = if (selected) scheme.primary else scheme.onSurfaceVariant,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.size(10.dp))
                        Text(klass.label, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
