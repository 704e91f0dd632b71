package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.LocalExtendedColors

/**
 * Stat card showing a label and value, with an optional caption; theme colors are read here and
 * passed to statTileContent.
 */
@Composable
private fun StatTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    warn: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // Amber comes from the extended colors because the Material ColorScheme has no amber role.
    val amber = LocalExtendedColors.current.amber

    AppFlatCard(modifier = modifier) {
        statTileContent(scheme, label, warn, amber, value, caption)
    }
}

// Label, value and optional caption of a stat tile; the value is tinted amber when warn is set.
@Composable
private fun statTileContent(
    scheme: ColorScheme,
    label: String,
    warn: Boolean,
    amber: ColorFamily,
    value: String,
    caption: String?
) {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            color = scheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        // Unlike the label and caption, the value has no maxLines, so long values wrap instead of
        // being cut off.
        Text(
            value,
            style = MaterialTheme.typography.headlineSmall,
            color = if (warn) amber.onColorContainer else scheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
        )
        // Skipping the Text when the caption is null keeps spacedBy from adding a 4dp gap below
        // the value.
        if (caption != null) {
            Text(
                caption,
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
                maxLines = 2,
            )
        }
    }
}

/**
 * Placeholder with a bold title over muted body text, inside a Surface with 24dp padding.
 */
@Composable
private fun EmptyState(title: String, body: String) {
    val scheme = MaterialTheme.colorScheme
    Surface {
        Column(
            Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(body, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
        }
    }
}
