/*
 * Draws the fee-plan screen in Compose: stat tiles, an empty-state message, and a grid of classes
 * against fee-head columns. PlanTableContent builds a header row, one row per class through
 * GridRow and a footer of per-column totals, and every part of the grid uses one shared set of
 * widths so the cells line up in columns. Cell text and dirty flags are read from FeePlanState.
 * Edits leave only as FeePlanIntent values passed to onIntent, so these composables keep no edit
 * state of their own.
 */
package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.LocalExtendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.TextButtonV2

/**
 * Card that wraps statTileContent, passing along the colour scheme and the amber tint read here
 * from composition locals. warn switches the value to amber, and a null caption leaves the caption
 * line out.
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
    val amber = LocalExtendedColors.current.tints.amber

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
        // warn only changes the colour of the value: amber.onColorContainer when set, otherwise
        // onSurface. The label and caption keep onSurfaceVariant either way.
        Text(
            value,
            style = MaterialTheme.typography.headlineSmall,
            color = if (warn) amber.onColorContainer else scheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
        )
        // With a null caption the column holds only two texts, so the tile is shorter than tiles
        // that have a caption.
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
 * Top-start aligned title over a muted body inside a Surface with 24dp padding, with 6dp between
 * the two texts.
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

/**
 * Declared on BoxWithConstraintsScope so that the parent's maxWidth can size the columns. The
 * header, every class row and the footer each lay out widths.klass, then one widths.amount per
 * column, then widths.total. Changing any of these in one row alone would break the column
 * alignment.
 */
@Composable
internal fun BoxWithConstraintsScope.PlanTableContent(
    state: FeePlanState,
    colorScheme: ColorScheme,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // Column widths come from the parent's maxWidth and the number of fee-head columns.
    val widths = rememberTableWidths(available = maxWidth, headCount = state.columns.size)
    // All of the table's dividers share this outlineVariant colour at 60% alpha.
    val outline = colorScheme.outlineVariant.copy(alpha = 0.6f)

    // The table scrolls horizontally when it is wider than the viewport.
    Box(modifier = Modifier.horizontalScroll(rememberScrollState())) {
        // The column is given widths.content explicitly, because inside horizontalScroll the width
        // is not bounded by the viewport.
        Column(modifier = Modifier.width(widths.content)) {

            // ── Column headers ────────────────────────────────────────
            Row(
                modifier = Modifier.padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.width(widths.klass).padding(horizontal = CELL_H_PADDING)) {
                    FooterLabel("Class")
                }
                // One header cell is drawn per state.columns entry, in list order. The footer
                // walks the same list, so each footer total sits under its header.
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
                        // The column is identified only by name, so two columns with the same name
                        // could not be told apart by this intent.
                        RemoveHeadButton(onClick = { onIntent(FeePlanIntent.RemoveColumnClicked(column.name)) })
                    }
                }
                Box(modifier = Modifier.width(widths.total).padding(horizontal = CELL_H_PADDING)) {
                    FooterLabel("Total", align = TextAlign.End)
                }
            }

            HorizontalDivider(color = outline)
            // ── Class rows ────────────────────────────────────────────
            classes.forEachIndexed { index, klass ->
                if (index > 0) HorizontalDivider(color = outline)
                // A divider is drawn only between rows, because the dividers before and after this
                // loop frame the block. With an empty class list those two framing dividers end up
                // next to each other.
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
                // Each footer cell shows columnTotal computed from the state, the displayed
                // classes and the column name, centred to match its header.
                state.columns.forEach { column ->
                    Text(
                        text = columnTotal(state, classes, column.name),
                        modifier = Modifier.width(widths.amount).padding(horizontal = CELL_H_PADDING),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
                // An empty spacer stands in for the total column, so the footer stays as wide as
                // the header and the class rows.
                Spacer(modifier = Modifier.width(widths.total))
            }
        }
    }
}

/**
 * Fixed width of the amount field inside HeadCell, kept apart from the table's computed
 * widths.amount.
 */
private val AMOUNT_CELL_WIDTH = 120.dp

/**
 * One class row of the fee grid head: the class name, its running total (or a hint that it is not
 * priced yet), and the class's amount for this fee head.
 */
@Composable
internal fun RowScope.HeadCell(
    state: FeePlanState,
    klass: FeePlanClass,
    column: PlanColumn,
    onIntent: (FeePlanIntent) -> Unit,
    unpriced: Boolean,
    scheme: ColorScheme,
) {
    // weight(1f) gives the name-and-total column whatever width the row has left after the
    // fixed-width amount field. This modifier is why HeadCell is an extension on RowScope.
    Column(modifier = Modifier.weight(1f)) {
        Text(klass.displayName, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
        // An unpriced class gets the amber "Not priced yet" hint in bold. Otherwise the line reads
        // "Total " followed by rowTotal, and a null fontWeight keeps the bodySmall weight.
        Text(
            if (unpriced) "Not priced yet" else "Total " + rowTotal(state, klass),
            color = if (unpriced) MaterialTheme.extendedColors.tints.amber.onColorContainer else scheme.onSurfaceVariant,
            fontWeight = if (unpriced) FontWeight.Bold else null,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // The field's text and dirty flag are looked up by the class's classId and the column name.
    // Every change goes through headCellEdited.
    AmountField(
        state.cellText(klass.classId, column.name),
        state.cellIsDirty(klass.classId, column.name),
        Modifier.width(AMOUNT_CELL_WIDTH),
    ) { text -> headCellEdited(onIntent, klass, column, text) }
}

/** Typing in a head cell sets the class's amount for that fee head. */
private fun headCellEdited(
    onIntent: (FeePlanIntent) -> Unit,
    klass: FeePlanClass,
    column: PlanColumn,
    text: String,
) {
    // The typed text is sent unchanged, so an empty or non-numeric entry reaches onIntent exactly
    // as it was entered.
    onIntent(FeePlanIntent.CellChanged(classId = klass.classId, columnName = column.name, value = text))
}
