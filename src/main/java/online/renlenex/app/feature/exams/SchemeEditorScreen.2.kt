package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

@Composable
private fun ColumnScope.Actions(state: SchemeEditorState, onIntent: (SchemeEditorIntent) -> Unit, pane: ExamPane) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A draft save sends activate = false. Both buttons are gated by canSave.
        AppButton(
            text = "Save draft",
            onClick = { onIntent(SchemeEditorIntent.Save(activate = false)) },
            modifier = Modifier.weight(1f),
            variant = AppButtonVariant.Secondary,
            enabled = state.canSave,
            compact = pane == ExamPane.Compact,
        )
        Spacer(Modifier.size(10.dp))
        // Both labels send activate = true. The label only says "Save" when the scheme is already
        // ACTIVE. Only this button shows the saving spinner.
        AppButton(
            text = if (state.status == "ACTIVE") "Save" else "Activate",
            onClick = { onIntent(SchemeEditorIntent.Save(activate = true)) },
            modifier = Modifier.weight(1f),
            enabled = state.canSave,
            loading = state.saving,
            compact = pane == ExamPane.Compact,
        )
    }
    // Delete is offered only for a scheme that already exists.
    if (!state.isNew) {
        Text(
            text = "Delete this scheme",
            style = MaterialTheme.typography.labelMedium,
            color = scheme.error,
            modifier = Modifier
                .clickable { onIntent(SchemeEditorIntent.Delete) }
                .padding(vertical = 6.dp),
        )
    }
}

@Composable
private fun ColumnScope.StructurePanel(state: SchemeEditorState, onIntent: (SchemeEditorIntent) -> Unit, pane: ExamPane) {
    val scheme = MaterialTheme.colorScheme
    Text("Marking structure", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    Card {
        val marks = state.marks
        marks.components.forEachIndexed { index, part ->
            key(part.index) {
                PartRow(
                    part = part,
                    editable = state.editable,
                    canRemove = marks.components.size > 1,
                    onName = {
                        onIntent(SchemeEditorIntent.EditMarks(marks.updatePart(index) { copy(concept = it).fitPart() }))
                    },
                    onMax = {
                        onIntent(SchemeEditorIntent.EditMarks(marks.updatePart(index) { copy(max = it).fitPart() }))
                    },
                    onMin = {
                        onIntent(
                            SchemeEditorIntent.EditMarks(
                                marks.updatePart(index) {
                                    // Trimming makes whitespace-only input an empty minimum, which
                                    // the hint below treats as "no per-part minimum"; fitPart runs
                                    // after every edit.
                                    copy(min = it.trim().takeIf(String::isNotEmpty).orEmpty()).fitPart()
                                }
                            )
                        )
                    },
                    onRemove = {
                        onIntent(SchemeEditorIntent.EditMarks(ComponentsEditor.remove(marks, index)))
                    },
                )
            }
        }
        // Adding parts is hidden, not disabled, when the scheme is not editable.
        if (state.editable) {
            Box(
                Modifier.fillMaxWidth()
                    .clickable { onIntent(SchemeEditorIntent.EditMarks(ComponentsEditor.add(marks))) }
                    .padding(vertical = 6.dp),
                Alignment.Center,
            ) {
                Text("＋ Add a part", style = MaterialTheme.typography.labelMedium, color = scheme.primary, fontWeight = FontWeight.SemiBold)
            }
        }
    }
    Text(
        "A part with a minimum has to be passed on its own — \"must also pass the practical\". " +
            "Leave it blank and only the subject total decides.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
    // Actions are placed under the structure only in the compact pane.
    if (pane == ExamPane.Compact) Actions(state, onIntent, pane)
}
