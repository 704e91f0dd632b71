package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Message text of the Remove-fee-head confirmation, worded by how many classes the head is charged to.
 */
private fun removeColumnDialogMessage(affectedCount: Int, headName: String): String {
    // With no classes affected, the message leaves out the head name.
    return if (affectedCount == 0) {
        "This fee head isn't charged to any class, so removing it changes nothing that's been billed."
    } else {
        // Only exactly 1 takes the singular, so 3 reads "3 classes".
        val noun = if (affectedCount == 1) "class" else "classes"
        "$headName is charged to $affectedCount $noun. Removing it clears those amounts when you save — " +
            "future invoices stop carrying the head, and invoices already issued are unchanged."
    }
}

/**
 * A bordered numeric amount cell. Input is limited to digits and '.'. The local [field] state holds the
 * cursor + selection so typing is smooth; we report only *real* text changes upward. A subtle primary
 * tint marks a cell that differs from the saved value so the dirty cell is findable at a glance.
 */
@Composable
private fun AmountField(
    text: String,
    dirty: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Preserve the caret + selection across recompositions.
    var field by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
    // Follow external changes to the committed amount (only adopt the incoming text when it differs
    // from what the field already shows).
    LaunchedEffect(text) {
        // The guard keeps the caret where it is when the parent echoes back the text just typed;
        // only a genuinely different amount resets it to the end.
        if (field.text != text) field = TextFieldValue(text, TextRange(text.length))
    }
    BasicTextField(
        value = field,
        onValueChange = { new ->
            // Accept only digits and '.', at most 12 characters.
            if (new.text.length <= 12 && new.text.all { it.isDigit() || it == '.' }) {
                field = new
                // Caret or selection moves keep the same text, so they update only the local state
                // and are never reported upward.
                if (new.text != text) onChange(new.text)
            }
        },
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = scheme.onSurface,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        ),
        cursorBrush = SolidColor(scheme.primary),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = modifier,
        // A bordered box with a ₹ cue ahead of the amount, and a faint dash while the amount is empty.
        decorationBox = { inner ->
            Row(
                modifier = Modifier
                    .background(
                        color = if (dirty) scheme.primaryContainer.copy(alpha = 0.5f) else scheme.surfaceContainerLowest,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .border(
                        width = if (dirty) 1.5.dp else 1.dp,
                        color = if (dirty) scheme.primary else scheme.outlineVariant,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "₹",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant.copy(alpha = if (text.isEmpty()) 0.4f else 1f),
                )
                // The weight takes the rest of the row, pushing the right-aligned amount away from
                // the ₹ cue.
                Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.weight(1f)) {
                    // The dash depends on the committed [text], not the local field, and is drawn
                    // before [inner] so it sits underneath.
                    if (text.isEmpty()) {
                        Text(
                            text = "—",
                            style = MaterialTheme.typography.bodyMedium,
                            color = scheme.onSurfaceVariant.copy(alpha = 0.5f),
                        )
                    }
                    inner()
                }
            }
        },
    )
}
