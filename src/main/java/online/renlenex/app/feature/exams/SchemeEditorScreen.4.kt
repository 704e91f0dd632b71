package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField

// One exam part: its type dropdown, name and mark fields, and a remove button.
@Composable
private fun PartRow(
    part: PartDraft,
    index: Int,
    types: List<ComponentType>,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val colors = MaterialTheme.colorScheme
    // Falls back to "Choose" when no type in the list matches the part's componentTypeId.
    val typeName = types.firstOrNull { it.id == part.componentTypeId }?.name ?: "Choose"

    // Every callback is remembered with onIntent and index as keys. When a part above is removed,
    // the rows below get new indexes, and the lambdas are rebuilt so their intents go to the right
    // part.
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Outside the compact pane the type dropdown leads the row; on
            // the compact pane it goes on its own line below.
            if (pane != ExamPane.Compact) {
                AppDropdownField(
                    label = "",
                    selectedLabel = typeName,
                    options = types.map { it.name to it.id },
                    onSelect = remember(onIntent, index) { { id: Long -> partRowSelectType(onIntent, index, id) } },
                    modifier = Modifier.width(TYPE_FIELD),
                )
                Spacer(Modifier.size(10.dp))
            }
            // The name field takes whatever width is left after the fixed-width dropdown and mark
            // fields.
            AppTextField(
                value = part.name,
                onValueChange = remember(onIntent, index) { { partRowSetName(onIntent, index, it) } },
                placeholder = "Term exam",
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.size(8.dp))
            AppTextField(
                value = part.max,
                onValueChange = remember(onIntent, index) { { partRowSetMax(onIntent, index, it) } },
                keyboardType = KeyboardType.Number,
                modifier = Modifier.width(MARK_FIELD),
            )
            Spacer(Modifier.size(6.dp))
            // The min field is last in the row, so it uses the Done IME action; its "—"
            // placeholder shows when it is empty.
            AppTextField(
                value = part.min,
                onValueChange = remember(onIntent, index) { { partRowSetMin(onIntent, index, it) } },
                placeholder = "—",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.width(MARK_FIELD),
                imeAction = ImeAction.Done,
            )
            // Padding comes after clickable, so the 6dp start gap is inside the 20dp click target
            // and shrinks the drawn icon.
            Icon(
                Icons.Outlined.Close,
                contentDescription = "Remove part",
                tint = colors.onSurfaceVariant,
                modifier = Modifier
                    .size(20.dp)
                    .clickable(onClick = remember(onIntent, index) { { onIntent(SchemeEditorIntent.PartRemoved(index)) } })
                    .padding(start = 6.dp),
            )
        }
        // Shows the same label and options as the inline dropdown; only one of the two is shown
        // for any pane.
        if (pane == ExamPane.Compact) {
            AppDropdownField(
                label = "",
                selectedLabel = typeName,
                options = types.map { it.name to it.id },
                onSelect = remember(onIntent, index) { { id: Long -> partRowSelectTypeCompact(onIntent, index, id) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
            )
        }
    }
}
