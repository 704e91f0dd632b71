/*
 * Renders the subjects section of a class detail screen from a ClassDetailState and sends every
 * user action back through onIntent as a ClassDetailIntent, never changing state itself.
 * editingSubjects picks the body first, then the emptiness of state.subjects. While editing, the
 * check marks are read from state.subjects, so a toggle appears only after the handler produces a
 * new state.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

// Subjects of the class: an editable checklist while editing, an empty note
// when none are set, otherwise the chosen subjects as chips.
@Composable
private fun SubjectsCard(
    state: ClassDetailState,
    onIntent: (ClassDetailIntent) -> Unit,
    navy: ColorFamily,
) {
    val scheme = MaterialTheme.colorScheme

    DetailSection(title = "Subjects") {
        // Editing is checked before emptiness, so a class with no subjects still shows the
        // checklist once editing starts.
        if (state.editingSubjects) {
            Column {
                // Rows come from allSubjects, the full choice list, not from the assigned ones; if
                // allSubjects is empty only the buttons appear.
                state.allSubjects.forEach { subject ->
                    val on = state.subjects.any { it.subjectId == subject.id }
                    // A row is checked when any assigned entry's subjectId equals its id, so
                    // subject 7 shows checked if state.subjects holds an entry with subjectId 7.
                    // Clip comes before clickable so the ripple is rounded, and padding comes
                    // after it so the padded area is still clickable.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onIntent(ClassDetailIntent.SubjectToggled(subject.id)) }
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon and its tint are the only checked cue, since it has no content
                        // description.
                        Icon(
                            imageVector = if (on) Icons.Outlined.CheckBox
                                else Icons.Outlined.CheckBoxOutlineBlank,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (on) scheme.primary
                                else scheme.onSurfaceVariant,
                        )
                        Text(subject.name, color = scheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // Both buttons take weight 1f, so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton("Cancel", { onIntent(ClassDetailIntent.CancelSubjects) },
                    variant = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f))
                // Shows progress while the chosen subjects are being saved.
                AppButton("Save", { onIntent(ClassDetailIntent.SaveSubjects) },
                    modifier = Modifier.weight(1f),
                    loading = state.savingSubjects)
            }
        } else if (state.subjects.isEmpty()) {
            Text("None set yet.", color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        } else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips show subjectName in the order of state.subjects, tinted with navy.onTint.
                state.subjects.forEach { AppChip(it.subjectName, color = navy.onTint) }
            }
        }
    }
}
