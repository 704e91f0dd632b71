package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily

/**
 * Uniform statistics tile.
 *
 * Icon badge + overflow-safe title on the first row, then a hero figure
 * followed by an optional caption. While the figure is unknown, both the
 * figure and the caption are rendered as shimmer placeholders.
 *
 * @param value null = currently unknown ⇒ skeleton (load) state; non-null =
 *   the figure to show.
 * @param valueSample the shimmer rendered in place of [value] while it is null —
 *   shape it like the real figure so the load state reads as the same tile.
 * @param captionSample the shimmer rendered in place of the caption while
 *   [value] is null.
 * @param captionColor overrides the caption's colour (e.g. an occupancy
 *   warning tint); null = muted `onSurfaceVariant`.
 * @param modifier applied to the underlying card.
 * @param onClick non-null makes the tile a clickable shortcut.
 * @param selected paints the tile's outline in the primary colour.
 */
@Composable
fun AppStatTile(
    icon: ImageVector,
    tone: ColorFamily,
    label: String,
    value: String?,
    caption: String?,
    modifier: Modifier = Modifier,
    captionColor: Color? = null,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    valueSample: String = "1,248",
    captionSample: String = "92% of roll taken",
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(
        modifier = modifier,
        onClick = onClick,
        outline = if (selected) scheme.primary else null,
    ) {
        Column(
            modifier = Modifier.padding(4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AuthBadge(icon = icon, tone = tone, size = 36.dp)
                // A long title wraps to two lines at most and then ellipsizes, so it cannot grow
                // the header row without limit.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    color = scheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // While the figure is unknown both slots shimmer; once it is known
            // the caption is drawn only when one is given.
            val captionStyle = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
            // The shimmer and the real text share each style, so a placeholder takes the same line
            // height as the text that replaces it.
            val valueStyle = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.ExtraBold)

            if (value == null) {
                AppShimmerText(sample = valueSample, style = valueStyle)
            } else {
                // The figure is kept to one line and ellipsized rather than wrapped, so the tile's
                // height does not depend on how long the figure is.
                Text(
                    text = value,
                    style = valueStyle,
                    color = scheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The caption placeholder is keyed on value, not on caption, so a null caption still
            // shimmers while loading. A tile that will have no caption still shows the full
            // skeleton, and loses that line once the figure arrives.
            if (value == null) {
                AppShimmerText(sample = captionSample, style = captionStyle)
            } else if (caption != null) {
                // With captionColor null, the caption uses the muted onSurfaceVariant colour, the
                // same as the title.
                Text(
                    text = caption,
                    style = captionStyle,
                    color = captionColor ?: scheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
