package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FeePlanClass

/**
 * One class row of the plan table: the class name, one editable amount cell
 * per column and the row total. The row background is tinted while hovered.
 */
@Composable
private fun GridRow(
    state: FeePlanState,
    klass: FeePlanClass,
    w: TableWidths,
    onIntent: (FeePlanIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The interaction source is remembered per row, so hover state survives recomposition.
    val rowSource = remember { MutableInteractionSource() }
    val rowHovered by rowSource.collectIsHoveredAsState()

    Row(
        modifier = Modifier
            .hoverable(rowSource)
            .background(
                if (rowHovered) scheme.surfaceContainerLow.copy(alpha = 0.6f)
                else Color.Transparent,
            )
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = klass.displayName,
            modifier = Modifier.width(w.klass).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        // Cells follow the order of state.columns, and each one is looked up by classId and column
        // name.
        state.columns.forEach { col ->
            val txt = state.cellText(klass.classId, col.name)
            val dirty = state.cellIsDirty(klass.classId, col.name)
            // The onChange lambda is remembered on onIntent, klass and col, so each cell keeps the
            // same callback across recompositions and a new one is built only when one of those
            // changes.
            GridAmountCell(
                text = txt,
                dirty = dirty,
                modifier = Modifier.width(w.amount).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
                onChange = remember(onIntent, klass, col) {
                    { text -> onIntent(FeePlanIntent.UpdateCell(klass.classId, col.name, text)) }
                },
            )
        }
        Text(
            text = rowTotal(state, klass),
            modifier = Modifier.width(w.total).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun PlanTable(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    PanelCard(modifier = Modifier.fillMaxWidth()) {
        TwoColumnSectionBar(
            title = "Fee Structure Plan",
            subtitle = "Tabulate class-var fees, SKUs, and statutory logic.",
            icon = "grid_view",
        )
        // The border and padding come after horizontalScroll, so they wrap the scrolled content
        // and move with the table rather than staying fixed to the viewport.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .border(1.dp, scheme.outlineVariant.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .padding(horizontal = 24.dp, vertical = 20.dp),
        ) {
            // horizontalScroll lets content grow without a width limit, so the column gets an
            // explicit width from totalTableWidth; otherwise rows would have no width to fill.
            Column(
                modifier = Modifier.width(totalTableWidth(state)),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                PlanHeader(state, onIntent)
                // Every row gets widths derived from the same state, so the cells line up across
                // rows.
                classes.forEach { klass ->
                    GridRow(state, klass, widths(state), onIntent)
                }
                AdjustRow(state, onIntent)
            }
        }
    }
}
