/*
 * Renders a stateless quantity picker: a row holding a minus button, the current number and a plus
 * button, both buttons drawn by the private StepButton. Each tap reports value - 1 or value + 1
 * through onValueChange, and the caller must pass the new value back in. Each button turns off at
 * its end of range, so with the default 1..999, value 1 disables minus and 999 disables plus.
 * Labels fall back in a chain, what to label to minusLabel, so one string fills all three by
 * default.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A +/- quantity picker.
 *
 * [what] is appended to each description so "Fewer" / "More" read as
 * "Fewer Biryani" to a screen reader — the bare word is meaningless out of context.
 */
@Composable
fun AppQuantityStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    range: IntRange = 1..999,
    enabled: Boolean = true,
    what: String = "",
    label: String = what,
    minusLabel: String = label,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The step is always exactly 1 and is not clamped here; the range only gates the enabled
        // flags, so the new value cannot leave range when value starts inside it.
        StepButton(
            icon = Icons.Outlined.Remove,
            description = "Fewer $minusLabel".trim(),
            enabled = enabled && value > range.first,
            onClick = { onValueChange(value - 1) },
        )
        // The spoken text comes from semantics rather than the visible digits, e.g. value 3 with
        // label "Biryani" reads "3 Biryani". With an empty label, trim() drops the trailing space
        // and it reads "3".
        Text(
            text = "$value",
            modifier = Modifier
                .widthIn(min = 28.dp)
                .semantics { contentDescription = "$value $label".trim() },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        StepButton(
            icon = Icons.Outlined.Add,
            description = "More $label".trim(),
            enabled = enabled && value < range.last,
            onClick = { onValueChange(value + 1) },
        )
    }
}

/**
 * Draws one fixed 40 dp square button with a 12 dp rounded outline. The Surface receives both the
 * click handler and the enabled flag.
 */
@Composable
private fun StepButton(
    icon: ImageVector,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = shape,
        // Surface fill with a hairline outline; the disabled state only dims the icon.
        color = scheme.surface,
        modifier = Modifier.size(40.dp).border(1.dp, scheme.outline, shape),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The tint is dropped to 30% alpha to show the disabled state.
            Icon(
                imageVector = icon,
                contentDescription = description,
                tint = if (enabled) scheme.onSurface else scheme.onSurface.copy(alpha = 0.30f),
            )
        }
    }
}
