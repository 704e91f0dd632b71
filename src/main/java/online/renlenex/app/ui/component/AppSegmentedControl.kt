package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.theme.AppTheme

// Minimum width reserved per segment when deciding between the row and column layouts.
private val SEGMENT_MIN_WIDTH = 72.dp

/**
 * Project-themed segmented control. The selected segment fills `surface` with a small
 * shadow, while the track (`surfaceVariant @ 0.6α`, `0.3α` when disabled) stays quiet.
 *
 * Generic over `T` so callers can pick enums without explicit casts.
 *
 * Layout adapts to the available width: when the font-scale-aware track width can give
 * every segment at least [SEGMENT_MIN_WIDTH], the segments share a single row. Otherwise
 * the control falls back to a single-column stack and each segment claims the full track
 * width.
 */
@Composable
fun <T> AppSegmentedControl(
    options: List<Pair<String, T>> = emptyList(),
    selected: T? = null,
    onSelect: ((T) -> Unit)? = null,
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    items: List<Pair<String, T>> = options,
    value: T? = selected,
    onChange: ((T) -> Unit)? = onSelect,
    onSelected: ((T) -> Unit)? = onChange,
    onSelectedChange: ((T) -> Unit)? = onSelected,
) {
    val scheme = MaterialTheme.colorScheme
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // With no label the column has one child, so no 6dp gap is added above the track.
        if (label != null) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = scheme.onSurfaceVariant,
            )
        }

        // Renders a single segment. Shared by both layouts — only the surrounding
        // arrangement (Row vs Column) differs.
        val renderSegment: @Composable (text: String, option: T, segmentModifier: Modifier) -> Unit =
            { segmentText, option, segmentModifier ->
                val isSelected = option == value
                Surface(
                    modifier = segmentModifier
                        .clip(RoundedCornerShape(10.dp))
                        .clickable(enabled = enabled) { onSelectedChange?.invoke(option) },
                    shape = RoundedCornerShape(10.dp),
                    color = if (isSelected) scheme.surface else Color.Transparent,
                    shadowElevation = if (isSelected) 1.dp else 0.dp,
                ) {
                    // A single line keeps segment heights uniform, so long labels are cut off
                    // instead of wrapping.
                    Text(
                        text = segmentText,
                        style = MaterialTheme.typography.labelLarge,
                        color = if (!enabled) {
                            // The disabled colour wins over the selected colour. A disabled
                            // selection is still marked by its surface fill, shadow and bolder
                            // weight.
                            scheme.onSurfaceVariant.copy(alpha = 0.5f)
                        } else if (isSelected) {
                            scheme.onPrimaryContainer
                        } else {
                            scheme.onSurfaceVariant
                        },
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp, horizontal = 4.dp),
                    )
                }
            }

        // Shared by both layouts. The clip comes before the background so the tint gets rounded
        // corners. The padding comes after it so the 4dp inset stays tinted around the segments.
        val trackModifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(scheme.surfaceVariant.copy(alpha = if (enabled) 0.6f else 0.3f))
            .padding(4.dp)

        // BoxWithConstraints (not plain Row) so the breakpoint sees `maxWidth` — the
        // width available to the control — instead of the screen width.
        BoxWithConstraints {
            // Scale-aware threshold: the available width is adjusted by the current
            // font scale before being compared.
            val effectiveWidth = effectiveWidth(maxWidth, LocalDensity.current.fontScale)
            // Each segment needs 72dp, so three options need an effective width of at least 216dp
            // to share a row. An empty list needs 0dp, so it always takes the row branch and draws
            // an empty track.
            val fitsHorizontal = effectiveWidth >= (SEGMENT_MIN_WIDTH * items.size)
            if (fitsHorizontal) {
                // weight(1f) splits the row equally, whatever the text length, after the 4dp gaps
                // between segments.
                Row(modifier = trackModifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Selection is decided by equals against the chosen value. If no option matches,
                    // nothing is highlighted, and duplicate values highlight every match.
                    items.forEach { (text, option) ->
                        renderSegment(text, option, Modifier.weight(1f))
                    }
                }
            } else {
                // In the stacked layout each segment spans the full track width.
                Column(modifier = trackModifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items.forEach { (text, option) ->
                        renderSegment(text, option, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

@Preview(widthDp = 400, heightDp = 320)
@Composable
private fun AppSegmentedControlPreview() {
    AppTheme(darkTheme = false) {
        // Starts at 1, so "Renters" is selected initially.
        var choice by remember { mutableStateOf(1) }
        AppSegmentedControl(
            options = listOf("Owner" to 0, "Renters" to 1, "All" to 2),
            selected = choice,
            onSelect = { choice = it },
            label = "View",
        )
    }
}

@Preview(widthDp = 400, heightDp = 200)
@Composable
private fun AppSegmentedControlDarkPreview() {
    AppTheme(darkTheme = true) {
        var choice by remember { mutableStateOf("starred") }
        AppSegmentedControl(
            options = listOf("Starred" to "starred", "All" to "all"),
            selected = choice,
            onSelect = { choice = it },
        )
    }
}
