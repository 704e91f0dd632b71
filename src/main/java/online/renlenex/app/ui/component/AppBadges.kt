package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors

/** The navy ink of headings, links and selected marks. */
@Composable
@ReadOnlyComposable
fun appNavyInk(): Color = MaterialTheme.extendedColors.tints.navy.color

/**
 * A rounded square tile holding an icon, painted in a colour family's container colour. The
 * family is `tint`, `tone`, `color`, `ink`, `family` or `hue`, as the caller names it.
 */
@Composable
fun AuthBadge(
    icon: ImageVector,
    tint: ColorFamily? = null,
    size: Dp = 48.dp,
    modifier: Modifier = Modifier,
    tone: ColorFamily? = null,
    color: ColorFamily? = null,
    ink: ColorFamily? = null,
    family: ColorFamily? = null,
    hue: ColorFamily? = null,
) {
    val f = tint ?: tone ?: color ?: ink ?: family ?: hue ?: MaterialTheme.extendedColors.tints.navy
    Box(
        modifier.size(size).clip(RoundedCornerShape(size / 4)).background(f.colorContainer),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = f.onColorContainer, modifier = Modifier.size(size / 2))
    }
}

/** A text button; its label is the trailing [content] or the [text] slot. */
@Composable
fun TextButtonV2(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: (@Composable () -> Unit)? = null,
    content: @Composable RowScope.() -> Unit = {},
) {
    TextButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        text?.invoke()
        content()
    }
}

/** A small outlined pill button with an optional leading icon (`icon` or `leadingIcon`). */
@Composable
fun AppOutlinedPill(
    label: String = "",
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
    leadingIcon: ImageVector? = null,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        contentPadding = ButtonDefaults.ButtonWithIconContentPadding,
    ) {
        (icon ?: leadingIcon)?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(18.dp))
            Box(Modifier.size(6.dp))
        }
        Text(text ?: label, fontWeight = FontWeight.Bold)
    }
}

/** A square outlined icon button; the click is the third argument or the trailing lambda. */
@Composable
fun SquareIconButton(icon: ImageVector, contentDescription: String?, onClick: () -> Unit) =
    SquareIconButton(icon, description = contentDescription, onClick = onClick)

/** [SquareIconButton] for callers that name the label `description`. */
@Composable
fun SquareIconButton(icon: ImageVector, description: String?, onClick: () -> Unit, enabled: Boolean = true) {
    OutlinedIconButton(onClick = onClick, modifier = Modifier.size(40.dp), enabled = enabled, shape = RoundedCornerShape(10.dp)) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(20.dp))
    }
}

/** A status word in [color] on a faint wash of the same colour. */
@Composable
fun StatusChipV2(label: String, color: Color, modifier: Modifier = Modifier) {
    Row(
        modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(label, color = color, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
    }
}
