package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AuthBadge

/**
 * Content of a count tile: an icon badge, a label, a large value and a caption,
 * laid out inside the flat card that the tile is placed in.
 */
@Composable
private fun ColumnScope.CountTileContent(
    label: String,
    value: Int,
    caption: String,
    captionColor: Color?,
    icon: ImageVector,
    tint: ColorFamily,
    scheme: ColorScheme,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AuthBadge(icon, tint, size = 28.dp)
            // The label stays on one line and is ellipsized, so a long label cannot make the badge
            // row taller.
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The count is shown with plain toString and no digit grouping, so 12500 renders as
        // "12500".
        Text(value.toString(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, color = scheme.onSurface)
        // A null captionColor falls back to the muted onSurfaceVariant at default weight; any
        // given color also makes the caption bold, so it stands out in both color and weight.
        Text(caption, style = MaterialTheme.typography.bodySmall, color = captionColor ?: scheme.onSurfaceVariant, fontWeight = if (captionColor != null) FontWeight.Bold else null)
    }
}
