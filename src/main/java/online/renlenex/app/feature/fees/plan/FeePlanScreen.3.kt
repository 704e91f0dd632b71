package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard

/** Narrowest the Class column may go. */
private val CLASS_COL_MIN_WIDTH = 180.dp

private val AMOUNT_COL_MIN_WIDTH = 114.dp

private val AMOUNT_COL_MAX_WIDTH = 200.dp

private val TOTAL_COL_WIDTH = 128.dp

// region Summary strip

@Composable
private fun SummaryStrip(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    wide: Boolean,
) {
    // A class counts as unpriced when every cell is blank, non-numeric or zero. With no fee heads,
    // `all` is true for an empty list, so every class counts.
    val unpriced = classes.count { klass ->
        state.columns.all { (state.cellText(klass.classId, it.name).toDoubleOrNull() ?: 0.0) == 0.0 }
    }
    // Every frequency other than ONE_TIME counts as recurring.
    val recurring = state.columns.count { it.frequency != BillingFrequency.ONE_TIME }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        StatTile(
            label = "Classes",
            value = classes.size.toString(),
            modifier = Modifier.weight(1f),
            // Captions only show on a wide layout.
            caption = if (wide) "in ${state.academicYear}" else null,
        )
        StatTile(
            label = "Fee heads",
            value = state.columns.size.toString(),
            modifier = Modifier.weight(1f),
            caption = if (wide) "$recurring recurring" else null,
        )
        StatTile(
            label = "Not priced yet",
            value = unpriced.toString(),
            modifier = Modifier.weight(1f),
            caption = if (wide) "classes with no fees" else null,
            warn = unpriced > 0,
        )
    }
}

/**
 * A single summary stat card. [caption] may be omitted on a compact layout.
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

    val amber = MaterialTheme.extendedColors.tints.amber
    AppFlatCard(modifier = modifier) {
        Text(label, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // softWrap off: the value stays on a single line.
        Text(
            value,
            color = if (warn) amber.onContainer else scheme.onSurface,
            style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
            softWrap = false, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // With no caption, no third line is drawn at all.
        if (caption != null) Text(caption, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// endregion

// region State cards & empty state

@Composable
private fun EmptyState(title: String, body: String) {
    val scheme = MaterialTheme.colorScheme
    PanelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(body, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// endregion

// region Grid model

/**
 * Computes the grid's column widths from the width actually available,
 * widening the amount columns (within their bounds) to fill it.
 */
@Composable
private fun rememberTableWidths(available: Dp, headCount: Int): TableWidths {
    val total = TOTAL_COL_WIDTH
    val forAmounts = available - CLASS_COL_MIN_WIDTH - total
    // Zero heads is treated as one to avoid dividing by zero. If the room left is under 114dp per
    // head, the amount column stays at 114dp, so the content is wider than available.
    val amount = (forAmounts / headCount.coerceAtLeast(1)).coerceIn(AMOUNT_COL_MIN_WIDTH, AMOUNT_COL_MAX_WIDTH)
    // Slack left over once the amounts hit their ceiling goes to the Class column.
    val slack = forAmounts - amount * headCount
    // Slack is negative when the amounts sit at their floor. Clamping it at zero keeps Class at
    // 180dp or wider. With 1000dp and two heads, the amounts cap at 200dp, Class gets 180 + 292 =
    // 472dp, and content totals 1000dp.
    val klass = CLASS_COL_MIN_WIDTH + slack.coerceAtLeast(0.dp)
    // Content equals available only when no clamp applies or slack is absorbed. Otherwise it is
    // larger.
    val content = klass + (amount * headCount) + total
    return TableWidths(klass, amount, total, content)
}

// endregion
