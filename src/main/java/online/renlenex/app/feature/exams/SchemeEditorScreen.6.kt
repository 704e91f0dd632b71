package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField

// Draws the scope panel: class and subject dropdowns, the name field,
// and the total and pass fields with a hint text.
@Composable
private fun ColumnScope.ScopePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    // A null classId, or one missing from state.classes, shows "Every class". That matches the
    // null entry listed first below, so picking it sends ClassChanged(null).
    val className = state.classes.find { it.id == state.classId }?.label ?: "Every class"
    AppDropdownField(
        label = "Class",
        value = className,
        items = listOf("Every class" to null) + state.classes.map { it.label to it.id },
        onSelect = { onIntent(SchemeEditorIntent.ClassChanged(it)) },
    )
    Spacer(Modifier.height(10.dp))

    // Same fallback as the class field: a null or unmatched subjectId reads "Every subject", and
    // that entry sends SubjectChanged(null).
    val subjectName = state.subjects.find { it.id == state.subjectId }?.name ?: "Every subject"
    AppDropdownField(
        label = "Subject",
        value = subjectName,
        items = listOf("Every subject" to null) + state.subjects.map { it.name to it.id },
        onSelect = { onIntent(SchemeEditorIntent.SubjectChanged(it)) },
    )
    Spacer(Modifier.height(10.dp))

    AppTextField(
        value = state.name,
        onValueChange = { onIntent(SchemeEditorIntent.NameChanged(it)) },
        label = "Name",
        placeholder = "CBSE Term 100",
    )
    Spacer(Modifier.height(10.dp))

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Equal weights split the row evenly between total and pass.
        AppTextField(
            value = state.total,
            onValueChange = { onIntent(SchemeEditorIntent.TotalChanged(it)) },
            label = "Total",
            modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Number,
        )
        Spacer(Modifier.size(10.dp))
        // Pass may stay blank, marked by the dash placeholder and the hint below. It is the last
        // field, so the keyboard offers Done rather than Next.
        AppTextField(
            value = state.pass,
            onValueChange = { onIntent(SchemeEditorIntent.PassChanged(it)) },
            label = "Pass",
            modifier = Modifier.weight(1f),
            placeholder = "—",
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        )
    }
    Spacer(Modifier.height(4.dp))
    Text(
        text = "Leave the pass mark blank and each paper keeps its own.",
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}
