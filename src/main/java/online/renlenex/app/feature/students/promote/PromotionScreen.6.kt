package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFormSubmitBar

/** Clickable tag showing a row's outcome; opens a menu to pick another outcome. */
@Composable
private fun OutcomeTag(row: PromotionRow, onPick: (PromotionResult) -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val open = remember { mutableStateOf(false) }
    // Used for any result other than PROMOTED or RETAINED, so new outcomes still get a readable
    // tag.
    val neutral =
        ColorFamily(
            colorScheme.onSurfaceVariant,
            colorScheme.surface,
            colorScheme.surfaceContainerHigh,
            colorScheme.onSurfaceVariant,
        )
    val (text, family) =
        when {
            // Exclusion is checked before the result, so a left-out row shows "Left out" whatever
            // its result. The null family gives it an outlined plain surface instead of a filled
            // tint.
            !row.included -> "Left out" to null
            row.result == PromotionResult.PROMOTED -> row.result.label to tints.teal
            row.result == PromotionResult.RETAINED -> row.result.label to tints.amber
            else -> row.result.label to neutral
        }
    // The Box anchors the DropdownMenu to the tag's top-start corner.
    Box(contentAlignment = Alignment.TopStart) {
        Surface(
            onClick = { open.value = true },
            shape = RoundedCornerShape(8.dp),
            color = family?.colorContainer ?: colorScheme.surface,
            border =
                if (family == null) {
                    BorderStroke(
                        1.dp,
                        colorScheme.outlineVariant,
                    )
                } else {
                    null
                },
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = null,
                    tint = family?.onColorContainer ?: colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(12.dp),
                )
                // With spacedBy(2.dp) on each side, this puts 2 + 1 + 2 = 5dp between icon and
                // text.
                Spacer(Modifier.width(1.dp))
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelSmall,
                    color = family?.onColorContainer ?: colorScheme.onSurfaceVariant,
                )
            }
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Every result is offered, including the current one. "Left out" is not a menu entry,
            // so this menu only ever reports a result.
            PromotionResult.entries.forEach { r ->
                DropdownMenuItem(
                    text = { Text(r.label) },
                    onClick = {
                        onPick(r)
                        open.value = false
                    },
                )
            }
        }
    }
}

@Composable
private fun PromoteBar(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    wide: Boolean,
) {
    // For example, 0 gives a disabled "Nobody to promote", 1 gives "Promote 1 student" and 3 gives
    // "Promote 3 students".
    val n = state.includedCount
    AppFormSubmitBar(
        label = if (n == 0) "Nobody to promote" else "Promote $n student" + if (n == 1) "" else "s",
        enabled = n > 0,
        submitting = state.isSubmitting,
        submittingLabel = "Promoting…",
        onClick = { onIntent(PromotionIntent.Submit) },
        expanded = wide,
    )
}
