package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.R
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.rememberCaretOwnedText

// -------------------- amount cell + helpers --------------------

/**
 * Bare amount field inside a grid cell. Non-empty cells get a soft tint;
 * dirty cells get the stronger primaryContainer wash.
 */
@Composable
private fun GridAmountCell(
    text: String,
    dirty: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    val interaction = remember { MutableInteractionSource() }
    // Drives the focus border only; the fill depends on dirty and text alone.
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // The order matters: a dirty cell keeps the full wash even when empty, and only clean
    // non-empty cells fall to the 35% tint.
    val fill = when {
        dirty -> scheme.primaryContainer
        text.isNotEmpty() -> scheme.primaryContainer.copy(alpha = 0.35f)
        else -> scheme.surfaceContainerHigh.copy(alpha = 0.5f)
    }
    // Holds the full TextFieldValue, caret and selection included, so typing keeps its cursor
    // position while the parent only ever sees the plain string.
    val field = rememberCaretOwnedText(text)
    BasicTextField(
        value = field.value,
        onValueChange = remember(field, text, onChange) {
            { next: TextFieldValue ->
                field.value = next
                // Caret or selection moves that leave the text unchanged update only the local
                // field, so the parent hears of real edits only.
                if (next.text != text) onChange(next.text)
            }
        },
        modifier = modifier,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = scheme.onSurface,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal
        ),
        interactionSource = interaction,
        cursorBrush = SolidColor(scheme.primary),
        decorationBox = { inner ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 42.dp)
                    .clip(shape)
                    .background(fill)
                    .then(if (focused) Modifier.border(1.5.dp, scheme.primary, shape) else Modifier)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The placeholder reads the parent's text, not the local field, so it shows
                // exactly when the committed value is empty.
                if (text.isEmpty()) {
                    Text(
                        "0",
                        style = MaterialTheme.typography.bodyLarge,
                        color = scheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
                // The decoration box must call inner exactly once; placing it after the
                // placeholder draws the typed text and caret above the "0".
                inner()
            }
        }
    )
}

// -------------------- shared panels --------------------

@Composable
private fun PanelCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    AppFlatCard(modifier = modifier) { content() }
}

@Composable
private fun RemoveHeadButton(onClick: () -> Unit) {
    // The 16dp icon sits inside a 22dp button to fit tight column headers.
    IconButton(onClick = onClick, modifier = Modifier.size(22.dp)) {
        Icon(
            Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_remove),
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(16.dp)
        )
    }
}

@Composable
private fun RemoveColumnDialog(
    name: String,
    affectedClasses: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Cancel and an outside tap both go through onDismiss; closing the dialog after either
    // callback is left to the caller.
    AlertDialogV2(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(
                    stringResource(R.string.fee_plan_remove),
                    color = MaterialTheme.colorScheme.error
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.fee_plan_cancel)) }
        },
        title = { Text(stringResource(R.string.fee_plan_remove_head, name)) },
        text = {
            Column {
                Text(
                    stringResource(R.string.fee_plan_remove_head_confirm, name),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(12.dp))
                // The count is passed twice, once to pick the plural form and once as the format
                // argument, so 1 and 3 classes get different wording.
                Text(
                    pluralStringResource(R.plurals.fee_plan_remove_head_warning, affectedClasses, affectedClasses),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    )
}

@Composable
private fun FooterLabel(text: String, align: TextAlign = TextAlign.Start) {
    // Kotlin's uppercase() is locale-invariant, so labels don't change with the device language's
    // casing rules.
    Text(
        text = text.uppercase(),
        modifier = Modifier.fillMaxWidth(),
        textAlign = align,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
