package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FeePlanClass

/**
 * Draws the fee plan grid: a header row of heads, one row per class, then a footer of per-head
 * totals. The BoxWithConstraintsScope receiver supplies maxWidth for sizing.
 */
@Composable
private fun BoxWithConstraintsScope.PlanTableContent(
    state: FeePlanState,
    colorScheme: ColorScheme,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // Widths come from the available width and the head count, so the grid resizes when a head is
    // added or removed.
    val widths = rememberTableWidths(available = maxWidth, headCount = state.columns.size)
    val outline = colorScheme.outlineVariant.copy(alpha = 0.6f)

    // The table scrolls horizontally when it is wider than the viewport.
    Box(modifier = Modifier.horizontalScroll(rememberScrollState())) {
        // horizontalScroll gives unbounded width, so the content needs an explicit width for its
        // rows to size and align.
        Column(modifier = Modifier.width(widths.content)) {

            // ── Column headers ────────────────────────────────────────
            Row(
                modifier = Modifier.padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header, class rows and footer all use the same class, amount and total
                // widths, so their cells line up in columns.
                Box(modifier = Modifier.width(widths.klass).padding(horizontal = CELL_H_PADDING)) {
                    FooterLabel("Class")
                }
                state.columns.forEach { column ->
                    Column(
                        modifier = Modifier.width(widths.amount).padding(horizontal = CELL_H_PADDING),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = column.name,
                            color = colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                        )
                        Text(
                            text = columnCaption(column),
                            color = colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                        // The remove intent identifies the head by its name, not by its position.
                        RemoveHeadButton(onClick = { onIntent(FeePlanIntent.RemoveColumnClicked(column.name)) })
                    }
                }
                Box(modifier = Modifier.width(widths.total).padding(horizontal = CELL_H_PADDING)) {
                    FooterLabel("Total", align = TextAlign.End)
                }
            }

            // With no classes, this divider and the one after the rows are drawn back to back.
            HorizontalDivider(color = outline)
            // ── Class rows ────────────────────────────────────────────
            classes.forEachIndexed { index, klass ->
                if (index > 0) HorizontalDivider(color = outline)
                GridRow(state, klass, widths, onIntent)
            }

            HorizontalDivider(color = outline)

            // ── Per-head totals footer ────────────────────────────────
            Row(
                modifier = Modifier.padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.width(widths.klass).padding(horizontal = CELL_H_PADDING)) {
                    FooterLabel("Per head total")
                }
                // Totals are summed over the classes passed in, not taken from state.
                state.columns.forEach { column ->
                    Text(
                        text = columnTotal(state, classes, column.name),
                        modifier = Modifier.width(widths.amount).padding(horizontal = CELL_H_PADDING),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
                // Keeps the total column's width so the footer is as wide as the other rows.
                Spacer(modifier = Modifier.width(widths.total))
            }
        }
    }
}
