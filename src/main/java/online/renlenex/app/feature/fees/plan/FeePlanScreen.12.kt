package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.ui.component.TextButtonV2

// This file holds one part of the fee plan screen: the table body, a grid row,
// the amount cell with its focus border, the panel card and the remove-column
// dialog buttons. The members below live in other parts and are used here:
//
// @Composable fun PlanTable(state: FeePlanState, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit)
// @Composable fun GridRow(state: FeePlanState, klass: FeePlanClass, w: TableWidths, onIntent: (FeePlanIntent) -> Unit)
// @Composable fun GridAmountCell(text: String, dirty: Boolean, modifier: Modifier, onChange: (String) -> Unit)
// @Composable fun PanelCard(modifier: Modifier, content: @Composable () -> Unit)
// @Composable fun RemoveHeadButton(onClick: () -> Unit)
// private fun gridAmountCellFocused(focused: State<Boolean>): Boolean
// @Composable private fun planTableBoxContent(state: FeePlanState, scheme: ColorScheme, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit, scope: BoxWithConstraintsScope)
@Composable
private fun planTableBody(
    state: FeePlanState,
    scheme: ColorScheme,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // BoxWithConstraints supplies the measured bounds; its scope is handed on so the content can
    // size columns from them.
    BoxWithConstraints {
        planTableBoxContent(state, scheme, classes, onIntent, this)
    }
}

@Composable
private fun planTableRecompose(state: FeePlanState, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit) { PlanTable(state, classes, onIntent) }

/**
 * The column is passed by name and the row by classId, so the intent carries no object references.
 */
private fun onCellChanged(onIntent: (FeePlanIntent) -> Unit, klass: FeePlanClass, column: PlanColumn, value: String) { onIntent(FeePlanIntent.CellChanged(klass.classId, column.name, value)) }

@Composable
private fun gridRowRecompose(state: FeePlanState, klass: FeePlanClass, w: TableWidths, onIntent: (FeePlanIntent) -> Unit) { GridRow(state, klass, w, onIntent) }

/**
 * Edits are all-or-nothing: a change with any character other than a digit or dot, or longer than
 * 12 characters (e.g. a 13-character paste), is dropped whole and the field keeps its previous
 * text and selection.
 */
private fun onAmountValueChange(field: MutableState<TextFieldValue>, text: String, onChange: (String) -> Unit, value: TextFieldValue) {
    // Accept at most 12 characters, digits and dots only.
    if (value.text.length <= 12 && value.text.all { it.isDigit() || it == '.' }) {
        // The full TextFieldValue is stored, not just the text, so the selection survives
        // recomposition.
        field.value = value
        // Cursor or selection moves keep the same text, so they update the field without sending a
        // change upward.
        if (value.text != text) onChange(value.text)
    }
}

@Composable
private fun gridAmountCellContent(fill: Color, shape: RoundedCornerShape, scheme: ColorScheme, focused: State<Boolean>, text: String, inner: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(fill, shape)
            // A 2 dp primary ring while the cell is focused.
            .then(if (gridAmountCellFocused(focused)) Modifier.border(2.dp, scheme.primary, shape) else Modifier)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // "—" placeholder is muted, present only while empty.
        if (text.isEmpty()) {
            Text(
                "—",
                color = scheme.onSurfaceVariant.copy(alpha = 0.5f),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Drawn after the placeholder, so the field sits on top of it within the same centred Box.
        inner()
    }
}

@Composable
private fun gridAmountCellRecompose(text: String, dirty: Boolean, modifier: Modifier, onChange: (String) -> Unit) { GridAmountCell(text, dirty, modifier, onChange) }

@Composable
private fun panelCardContent(scope: ColumnScope, content: @Composable () -> Unit) {
    content()
}

@Composable
private fun panelCardRecompose(modifier: Modifier, content: @Composable () -> Unit) { PanelCard(modifier, content) }

@Composable
private fun removeHeadButtonRecompose(onClick: () -> Unit) { RemoveHeadButton(onClick) }

@Composable
private fun removeColumnConfirmButton(onConfirm: () -> Unit) {
    // Tapping runs onConfirm directly; closing the dialog is up to the caller.
    TextButtonV2(onClick = onConfirm, content = { Text("Remove") })
}

@Composable
private fun removeColumnDismissButton(onDismiss: () -> Unit) {
    TextButtonV2(
        onClick = onDismiss,
        content = { Text("Cancel") },
    )
}

@Composable
private fun removeColumnText(name: String) {
    Text("Remove $name?")
}
