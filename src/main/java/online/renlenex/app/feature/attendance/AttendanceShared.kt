/*
 * Draws the small Compose pieces that attendance screens share: a status strip, a legend, a
 * summary figure, a table header cell and a status picker. Every status colour comes from
 * rollStatusColors, which maps a status string to a pair of theme tints. attendanceStatusColor,
 * the legend and the selector all read that pair, so changing the mapping recolours all three
 * together. The strip and the legend both switch between 24 dp and 16 dp side padding on `wide`,
 * which keeps their edges aligned. None of these pieces holds state. The caller owns the selected
 * status and passes it in through `current`/`onSelect`.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.attendanceStatusLabel
import online.renlenex.app.domain.model.attendanceStatusShort
import online.renlenex.app.theme.extendedColors

/**
 * Shared attendance pieces: status colour, the legend, summary stat,
 * selector button, table header cell, and the "not marked yet" strip.
 */

/** Tokenised foreground for an attendance status — the first colour of
 *  [rollStatusColors]. */
@Composable
fun attendanceStatusColor(status: String): Color = rollStatusColors(status).first

/** Green-checked strip when a roll already exists for the day, otherwise an
 *  info strip warning that everyone starts Present. */
@Composable
fun AttendanceRecordedStrip(recorded: Boolean, wide: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // Fixed green that does not come from the theme. It marks only the recorded case; the other
    // case uses the scheme's primary colour.
    val green = Color(0xFF1A9D6A)
    val tint = if (recorded) green else scheme.primary
    val icon = if (recorded) Icons.Outlined.CheckCircle else Icons.Outlined.Info
    val txt = if (recorded) {
        "Attendance already recorded for this day — saving will update it."
    } else {
        "Not marked yet — everyone starts Present. Change the exceptions, then Save."
    }
    val hpad = if (wide) 24.dp else 16.dp
    // Modifier order matters here. Padding placed before clip/background acts as an outer margin,
    // the 10% tint fills the rounded box, and the last padding insets the content inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = hpad)
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(tint.copy(alpha = 0.10f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description is given because the text beside the icon already says the same
        // thing.
        Icon(icon, null, Modifier.size(16.dp), tint = tint)
        Spacer(Modifier.width(8.dp))
        Text(
            txt,
            style = MaterialTheme.typography.bodySmall,
            color = tint,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Lays out one item per entry in `statuses`, in list order, wrapping onto new lines when the row
 * is full. Each item is a coloured dot, then the bold short code, then the muted full label. An
 * empty list draws nothing but the padded row.
 */
@Composable
fun AttendanceLegend(
    statuses: List<String>,
    wide: Boolean,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val hpad = if (wide) 24.dp else 16.dp
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = hpad)
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        for (s in statuses) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(attendanceStatusColor(s)),
                )
                Spacer(Modifier.width(5.dp))
                Text(
                    attendanceStatusShort(s),
                    style = MaterialTheme.typography.labelMedium,
                    color = attendanceStatusColor(s),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    attendanceStatusLabel(s),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Shows a large bold value with a smaller muted label after it, aligned at the bottom.
 */
@Composable
fun SummaryStat(value: String, label: String, color: Color) {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            value,
            style = MaterialTheme.typography.titleMedium,
            color = color,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 2.dp),
        )
    }
}

/**
 * Needs the RowScope receiver so that `weight` is available. Widths are shared in proportion to
 * the weights of all cells in the row: for example, weights 2 and 1 give two thirds and one third.
 */
@Composable
fun RowScope.HeaderCell(text: String, weight: Float) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.weight(weight),
    )
}

/**
 * Shows one tappable pill per status. The pill whose status equals `current` gets a filled
 * background. Tapping a pill only reports its status through `onSelect`, so the highlight moves
 * only when the caller passes a new `current`. If `current` matches no entry, no pill is
 * highlighted.
 */
@Composable
fun StatusSelector(
    statuses: List<String>,
    current: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    fillWidth: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = modifier
            .let { if (fillWidth) it.fillMaxWidth() else it }
            .clip(RoundedCornerShape(12.dp))
            .background(scheme.surfaceContainerHigh)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (s in statuses) {
            val selected = s == current
            val (container, content) = rollStatusColors(s)
            Box(
                modifier = Modifier
                    .let { if (fillWidth) it.weight(1f).heightIn(min = 34.dp) else it.sizeIn(minWidth = 34.dp, minHeight = 30.dp) }
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) container else Color.Transparent)
                    .clickable { onSelect(s) }
                    .semantics(mergeDescendants = false) {
                        // Screen readers get the selected state and the full label, because the
                        // visible text is only the short code.
                        this.selected = selected
                        this.contentDescription = attendanceStatusLabel(s)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = attendanceStatusShort(s),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (selected) content else scheme.onSurfaceVariant,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Foreground + container pair for a status pill — tokenised per palette, with a
 *  neutral fallback for unknown statuses. */
@Composable
fun rollStatusColors(status: String): Pair<Color, Color> {
    // Returns the tint's onColorContainer first. The second colour is the container on dark
    // schemes and white on light ones. ABSENT and LATE share amber, and LEAVE and ON_LEAVE share
    // plum. Any other string returns early with onSurfaceVariant and surface.
    val scheme = MaterialTheme.colorScheme
    val ext = MaterialTheme.extendedColors
    // The background counts as dark when its luminance is below 0.5. A black background (luminance
    // 0) takes colorContainer, and a white one (luminance 1) takes Color.White.
    val isDark = scheme.background.luminance() < 0.5f
    val tint = when (status) {
        "PRESENT" -> ext.tints.teal
        "HALF_DAY" -> ext.tints.navy
        "ABSENT" -> ext.tints.amber
        "LATE" -> ext.tints.amber
        "LEAVE" -> ext.tints.plum
        "ON_LEAVE" -> ext.tints.plum
        else -> return scheme.onSurfaceVariant to scheme.surface
    }
    return tint.onColorContainer to (if (isDark) tint.colorContainer else Color.White)
}
